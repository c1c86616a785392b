/*
 * Converts between plain strings, Text and chat components. The core is colorize: it rewrites & to
 * §, splits on §, and builds one root component from three piece kinds. These are plain runs,
 * which keep their § codes inside the text, §#RRGGBB hex segments, and §#@ gradient segments. Hex
 * and gradient segments may carry a [..] list of style letters, which getStyleArray decodes and
 * applyStyleArray sets on each segment. format fills numbered placeholders, and the asText,
 * asComponent and asString helpers route mixed objects through Text, using Text.compile whenever a
 * component is needed.
 */
package de.norrerex.atlantis.util;

import com.google.common.base.CharMatcher;
import com.google.common.collect.Sets;

import java.awt.Color;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.Style;

public class TextUtils {
    public static final String PLACEHOLDER_CHAR = "%";
    public static final String COLOR_CHAR = "&";
    public static final String TRUE_COLOR_CHAR = "§";
    public static final String HEX_CHAR = "#";
    public static final String GRADIENT_CHAR = "@";
    public static final String HEX_PATTERN = TRUE_COLOR_CHAR + HEX_CHAR;
    public static final String GRADIENT_PATTERN = HEX_PATTERN + GRADIENT_CHAR;
    public static final String COLOR_FORMAT = "#%02x%02x%02x";
    public static final Pattern NON_ALPHANUMERIC_PATTERN = Pattern.compile("[^a-zA-Z0-9]");
    public static final boolean[] NO_STYLE = {false, false, false, false, false};

    public static Text format(Text in, Object... args) {
        return format(in.get(), args);
    }

    public static Text format(String in, Object... args) {
        // Counts down so that %10 is replaced before %1. Counting up, %1 would match the start of
        // "%10" and leave the first argument followed by 0.
        for (int i = args.length; i > 0; i--) {
            Object arg = args[i - 1];
            // A component contributes only its plain getString text, so its style is dropped.
            if (arg instanceof ITextComponent) {
                in = in.replace(PLACEHOLDER_CHAR + i, ((ITextComponent)arg).getString());
            } else {
                in = in.replace(PLACEHOLDER_CHAR + i, String.valueOf(arg));
            }
        }
        return Text.of(in);
    }

    public static IFormattableTextComponent colorize(String in) {
        in = in.replace(COLOR_CHAR, TRUE_COLOR_CHAR);
        StringTextComponent component = new StringTextComponent("");
        StringBuilder builder = new StringBuilder();
        // Limit -1 keeps trailing empty strings, so "a§" splits into "a" and "". Element 0 is
        // whatever precedes the first §.
        String[] split = in.split(TRUE_COLOR_CHAR, -1);
        // Element 0 was not preceded by §, so a # at its start is not a color code. Unless the
        // input starts with §#, this flag routes that first piece into the plain builder instead
        // of parsing it.
        boolean firstHandled = in.startsWith(HEX_PATTERN);
        // split removes each §, so plain parts after the first get it back. Example: "a§cb" splits
        // into "a" and "cb". "a" is added bare, the flag then turns true, and "cb" is added as
        // "§cb", rebuilding "a§cb".
        boolean firstColored = in.startsWith(TRUE_COLOR_CHAR);

        for (int i = 0; i < split.length; i++) {
            String part = split[i];
            if (part.startsWith(HEX_CHAR)) {
                part = part.substring(1);
                if (!firstHandled) {
                    builder.append(part);
                    firstHandled = true;
                } else {
                    // Pending plain text is flushed before the colored segment so the output keeps
                    // the input order.
                    if (builder.length() > 0) {
                        component.func_230529_a_(new StringTextComponent(builder.toString()));
                        builder = new StringBuilder();
                    }
                    if (part.startsWith(GRADIENT_CHAR)) {
                        // Gradient: "@RRGGBB?RRGGBB", each character gets an interpolated color
                        float[] start = Color.decode(HEX_CHAR + part.substring(1, 7)).getRGBColorComponents(null);
                        float[] end = Color.decode(HEX_CHAR + part.substring(8, 14)).getRGBColorComponents(null);
                        part = part.substring(14);
                        boolean[] styles;
                        // A style list is taken only when the text starts with [ and contains ].
                        // For "[lo]Hi" the codes are "lo" and the text left is "Hi"; "[]x" gives
                        // all flags false.
                        if (part.startsWith("[") && part.length() >= 3 && part.contains("]")) {
                            styles = getStyleArray(part.substring(part.indexOf("[") + 1, part.indexOf("]")));
                            part = part.substring(part.indexOf("]") + 1);
                        } else {
                            styles = NO_STYLE;
                        }
                        char[] chars = part.toCharArray();
                        // Each channel moves by (end - start) / (characters - 1). For two
                        // characters from FF0000 to 0000FF, red steps by -1.0 and blue by +1.0, so
                        // the first character is colored #ff0000 and the second #0000ff.
                        float stepR = (end[0] - start[0]) / (chars.length - 1), stepG = (end[1] - start[1]) / (chars.length - 1), stepB = (end[2] - start[2]) / (chars.length - 1);
                        for (int j = 0; j < chars.length; j++) {
                            IFormattableTextComponent segment = new StringTextComponent(String.valueOf(chars[j]));
                            // Channels are scaled to 0-255 and truncated by the int cast, so 0.5
                            // becomes 127, then written as lowercase #rrggbb through COLOR_FORMAT.
                            segment.func_230530_a_(Style.field_240709_b_.func_240718_a_(net.minecraft.util.text.Color.func_240745_a_(String.format(COLOR_FORMAT, (int)((start[0] + stepR * j) * 255), (int)((start[1] + stepG * j) * 255), (int)((start[2] + stepB * j) * 255)))));
                            applyStyleArray(segment, styles);
                            component.func_230529_a_(segment);
                        }
                    } else {
                        // A hex segment is six digits, an optional style list, then text that
                        // takes that color up to the next §. A part shorter than six characters
                        // throws StringIndexOutOfBoundsException.
                        String hex = HEX_CHAR + part.substring(0, 6);
                        part = part.substring(6);
                        boolean[] styles;
                        if (part.startsWith("[") && part.length() >= 3 && part.contains("]")) {
                            styles = getStyleArray(part.substring(part.indexOf("[") + 1, part.indexOf("]")));
                            part = part.substring(part.indexOf("]") + 1);
                        } else {
                            styles = NO_STYLE;
                        }

                        IFormattableTextComponent segment = new StringTextComponent(part);
                        segment.func_230530_a_(Style.field_240709_b_.func_240718_a_(net.minecraft.util.text.Color.func_240745_a_(hex)));
                        applyStyleArray(segment, styles);
                        component.func_230529_a_(segment);
                    }
                }
            } else {
                // Empty parts, from "§§" or a trailing §, add nothing, yet they still switch both
                // flags on for the parts that follow.
                if (!part.isEmpty())
                    builder.append(firstColored ? TRUE_COLOR_CHAR : "").append(part);
                firstHandled = firstColored = true;
            }
        }

        // Any plain text after the last colored segment is added here.
        if (builder.length() > 0) {
            component.func_230529_a_(new StringTextComponent(builder.toString()));
        }
        return component;
    }

    /**
     * Components are attached as given; everything else is added as its String.valueOf text, so
     * null shows as null.
     */
    public static IFormattableTextComponent combine(Object... components) {
        StringTextComponent component = new StringTextComponent("");

        for (Object object : components) {
            if (object instanceof ITextComponent) {
                component.func_230529_a_((ITextComponent) object);
            } else {
                component.func_240702_b_(String.valueOf(object));
            }
        }

        return component;
    }

    public static String stripNewlines(String in) {
        // Escaped \n sequences are parked under a marker while real newline characters are
        // removed, then restored. A backslash followed by n survives, but an input already holding
        // the marker text comes back as \n.
        return in.replace("\\n", "\\NEWLINE").replace("\n", "").replace("\\NEWLINE", "\\n");
    }

    public static String concat(String... strings) {
        return concat(0, " ", strings);
    }

    /**
     * Entries before start are skipped. A divider goes in only once the builder has text, so empty
     * leading entries add none: ("", "a") gives "a".
     */
    public static String concat(int start, String divider, String... strings) {
        StringBuilder builder = new StringBuilder();

        for (int i = start; i < strings.length; i++) {
            if (builder.length() > 0) {
                builder.append(divider);
            }

            builder.append(strings[i]);
        }

        return builder.toString();
    }

    public static String stripSpecialCharacters(String in) {
        // Keeps only characters 0-127, so the § of a color code is removed while its letter stays:
        // "§ab" becomes "ab".
        return CharMatcher.ascii().retainFrom(in);
    }

    /**
     * Letters are matched in either case and unknown ones are ignored. Any r or R returns NO_STYLE
     * whatever else is listed, so "lR" yields no styles.
     */
    public static boolean[] getStyleArray(String codes) {
        Set<Character> chars = Sets.newHashSet();
        for (char c : codes.toCharArray()) {
            chars.add(c);
        }
        if (chars.contains('R') || chars.contains('r')) return NO_STYLE;
        return new boolean[] {
                chars.contains('K') || chars.contains('k'),
                chars.contains('L') || chars.contains('l'),
                chars.contains('M') || chars.contains('m'),
                chars.contains('N') || chars.contains('n'),
                chars.contains('O') || chars.contains('o')};
    }

    public static void applyStyleArray(IFormattableTextComponent text, boolean[] style) {
        // StringTextComponent children are styled first, recursively, and then the component
        // itself. All five flags are set each time, so a false in the array clears any earlier
        // value of that flag.
        for (ITextComponent sibling : text.func_150253_a()) {
            if (sibling instanceof StringTextComponent) {
                applyStyleArray((StringTextComponent) sibling, style);
            }
        }
        text.func_230530_a_(text.func_150256_b()
                .setObfuscated(style[0])
                .func_240713_a_(style[1])
                .setStrikethrough(style[2])
                .setUnderlined(style[3])
                .func_240722_b_(style[4]));
    }

    /**
     * A single space rather than "", matching how compile(true) handles an empty Text.
     */
    public static IFormattableTextComponent empty() {
        return new StringTextComponent(" ");
    }

    public static Text asText(Object o) {
        // Components are reduced to their plain getString text, so their styling is lost; a null
        // argument throws at toString.
        if (o instanceof IFormattableTextComponent) return Text.of((IFormattableTextComponent) o);
        if (o instanceof Text) return (Text) o;
        return Text.of(o.toString());
    }

    public static IFormattableTextComponent asComponent(Object o) {
        if (o instanceof IFormattableTextComponent) return (IFormattableTextComponent) o;
        // compile() writes a space into an empty Text, so passing one here changes that Text.
        if (o instanceof Text) return ((Text) o).compile();
        return Text.of(o.toString()).compile();
    }

    public static String asString(Object o) {
        if (o instanceof IFormattableTextComponent) return ((IFormattableTextComponent) o).getString();
        if (o instanceof Text) return ((Text) o).get();
        return o.toString();
    }

    /**
     * The result has the same length as the input, each slot converted by asText.
     */
    public static Text[] toArray(Object[] other) {
        Text[] texts = new Text[other.length];

        for (int i = 0; i < other.length; i++) {
            texts[i] = asText(other[i]);
        }

        return texts;
    }
}
