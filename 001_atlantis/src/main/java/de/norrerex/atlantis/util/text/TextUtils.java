/*
 * Static helpers that turn strings into chat components and back. The core path is colorize:
 * ampersand codes become section signs, the string is split on them, and each piece becomes
 * legacy-coded text gathered in a buffer, a single-colour hex segment or a per-character gradient.
 * Optional bracketed style codes are decoded by getStyleArray and applied by applyStyleArray. The
 * other methods substitute numbered placeholders, convert between Object, Text, MutableComponent
 * and String, join and count strings, and title-case words.
 */
package de.norrerex.atlantis.util.text;

import com.google.common.base.CharMatcher;
import com.google.common.collect.Sets;

import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.placeholder.AtlantisPlaceholderProxy;

import java.awt.Color;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.player.Player;

import org.apache.commons.lang3.StringUtils;

public class TextUtils {
    /**
     * Prefix of the numbered placeholders %1, %2 and so on that format fills in.
     */
    public static final String PLACEHOLDER_CHAR = "%";
    public static final String COLOR_CHAR = "&";
    /**
     * The section sign; colorize rewrites every COLOR_CHAR into it before splitting, so & codes
     * and § codes are treated the same.
     */
    public static final String TRUE_COLOR_CHAR = "\u00a7";
    public static final String HEX_CHAR = "#";
    public static final String GRADIENT_CHAR = "@";
    public static final String HEX_PATTERN = TRUE_COLOR_CHAR + HEX_CHAR;
    public static final String GRADIENT_PATTERN = TRUE_COLOR_CHAR + HEX_CHAR + GRADIENT_CHAR;
    /**
     * Turns three 0-255 channel values into a lowercase #rrggbb string, e.g. 255, 0, 127 gives
     * #ff007f.
     */
    public static final String COLOR_FORMAT = "#%02x%02x%02x";

    public static final Pattern NON_ALPHANUMERIC_PATTERN = Pattern.compile("[^a-zA-Z0-9]");
    /**
     * Five style flags in K, L, M, N, O order, matching getStyleArray; the array is shared, so no
     * caller may write into it.
     */
    public static final boolean[] NO_STYLE = new boolean[] { false, false, false, false, false };
    /**
     * Compared against already lowercased words, so entries have to be lowercase.
     */
    public static final Set<String> DO_NOT_CAPITALIZE = Sets.newHashSet("the", "a", "of", "and", "for", "nor", "but", "or", "yet", "so");

    private TextUtils() { ExceptionUtils.throwCannotInstantiateClassException(); }

    public static Text format(Text in, Object... args) {
        return format(in.get(), args);
    }

    public static Text format(String in, Object... args) {
        // Runs from the highest index down so that with ten arguments "%10" is replaced before
        // "%1"; the other way round "%1" would turn "%10" into the first argument followed by "0".
        for (int i = args.length; i > 0; i--) {
            Object arg = args[i - 1];
            if (arg instanceof Component) in = in.replace(PLACEHOLDER_CHAR + i, ((Component) arg).getString());
            else in = in.replace(PLACEHOLDER_CHAR + i, String.valueOf(arg));
        }
        return Text.of(in);
    }

    public static MutableComponent colorize(String in) {
        in = in.replace(COLOR_CHAR, TRUE_COLOR_CHAR);
        MutableComponent component = Component.m_237119_();
        StringBuilder builder = new StringBuilder();
        // The limit of -1 keeps trailing empty pieces, and a string that starts with the colour
        // char yields an empty first piece.
        String[] split = in.split(TRUE_COLOR_CHAR, -1);
        // hexConsumed false means a "#" at the very start of the first piece is literal text
        // rather than a colour; startsWithColor decides whether a § is put back in front of
        // buffered text.
        boolean hexConsumed = in.startsWith(HEX_PATTERN), startsWithColor = in.startsWith(TRUE_COLOR_CHAR);
        for (int i = 0; i < split.length; i++) {
            String part = split[i];
            if (part.startsWith(HEX_CHAR)) {
                part = part.substring(1);
                // Only the first piece of a string not starting with § can get here, so its "#" is
                // put back unchanged, e.g. "#1 winner" stays as text.
                if (!hexConsumed) {
                    builder.append(HEX_CHAR).append(part);
                    hexConsumed = startsWithColor = true;
                } else {
                    // Flushes buffered legacy text first so it keeps its place before the coloured
                    // segment.
                    if (builder.length() > 0) {
                        component.m_7220_(Component.m_237113_(builder.toString()));
                        builder = new StringBuilder();
                    }
                    if (part.startsWith(GRADIENT_CHAR)) {
                        // Gradient: "@" + start colour, one separator char, end colour, then optional [style codes]
                        float[] start = Color.decode(HEX_CHAR + part.substring(1, 7)).getRGBColorComponents(null);
                        float[] end = Color.decode(HEX_CHAR + part.substring(8, 14)).getRGBColorComponents(null);
                        part = part.substring(14);
                        final boolean[] styles;
                        // Style codes count only when a "[...]" block directly follows the
                        // colours; it is cut off before the text is coloured.
                        if (part.startsWith("[") && part.length() >= 3 && part.contains("]")) {
                            styles = getStyleArray(part.substring(part.indexOf("[") + 1, part.indexOf("]")));
                            part = part.substring(part.indexOf("]") + 1);
                        } else styles = NO_STYLE;
                        char[] chars = part.toCharArray();
                        // The per-character step spreads the colour range over n-1 gaps, so the
                        // last character gets exactly the end colour; Math.max keeps a
                        // one-character text from dividing by zero, and it gets the start colour.
                        float r = (end[0] - start[0]) / Math.max(1, chars.length - 1);
                        float g = (end[1] - start[1]) / Math.max(1, chars.length - 1);
                        float b = (end[2] - start[2]) / Math.max(1, chars.length - 1);
                        // Red to blue over "abc" gives step -0.5 on red and +0.5 on blue, so the
                        // three characters get #ff0000, #7f007f (127.5 cut to 127) and #0000ff.
                        for (int j = 0; j < chars.length; j++) {
                            MutableComponent segment = Component.m_237113_(String.valueOf(chars[j]));
                            segment.m_6270_(Style.f_131099_.m_131148_(TextColor.m_131268_(String.format(COLOR_FORMAT,
                                (int) ((start[0] + r * j) * 255),
                                (int) ((start[1] + g * j) * 255),
                                (int) ((start[2] + b * j) * 255))
                            )));
                            applyStyleArray(segment, styles);
                            component.m_7220_(segment);
                        }
                    } else {
                        // Needs at least six hex digits after "#"; whatever follows them, minus
                        // any style block, becomes the text in that colour.
                        String hex = HEX_CHAR + part.substring(0, 6);
                        part = part.substring(6);
                        final boolean[] styles;
                        if (part.startsWith("[") && part.length() >= 3 && part.contains("]")) {
                            styles = getStyleArray(part.substring(part.indexOf("[") + 1, part.indexOf("]")));
                            part = part.substring(part.indexOf("]") + 1);
                        } else styles = NO_STYLE;
                        MutableComponent segment = Component.m_237113_(part);
                        segment.m_6270_(Style.f_131099_.m_131148_(TextColor.m_131268_(hex)));
                        applyStyleArray(segment, styles);
                        component.m_7220_(segment);
                    }
                }
            } else {
                // Non-hex pieces stay legacy-formatted, so § goes back in front of every piece
                // that followed one; an empty piece, as from "&&", adds nothing.
                if (!part.isEmpty()) builder.append(startsWithColor ? TRUE_COLOR_CHAR : "").append(part);
                hexConsumed = true;
                startsWithColor = true;
            }
        }
        // Flushes legacy text left over after the last hex or gradient segment.
        if (builder.length() > 0) component.m_7220_(Component.m_237113_(builder.toString()));
        return component;
    }

    public static MutableComponent combine(Object... components) {
        MutableComponent component = Component.m_237119_();
        for (Object object : components) {
            // Component arguments pass to m_7220_ as they are, and anything else passes to
            // m_130946_ as its String.valueOf form, so null gives "null".
            if (object instanceof Component inner) component.m_7220_(inner);
            else component.m_130946_(String.valueOf(object));
        }
        return component;
    }

    // Removes real line breaks while keeping escaped "\n" sequences.
    public static String stripNewlines(String in) {
        return in.replace("\\n", "\\NEWLINE").replace("\n", "").replace("\\NEWLINE", "\\n");
    }

    public static String concat(String... strings) {
        return concat(0, " ", strings);
    }

    public static String concat(int start, String divider, String... strings) {
        return concat(start, strings.length, divider, strings);
    }

    public static String concat(int start, int end, String divider, String... strings) {
        StringBuilder builder = new StringBuilder();
        // Covers indexes from start up to the smaller of end and the array length; a start past
        // either bound gives an empty string.
        for (int i = start; i < strings.length && i < end; i++) {
            // The divider goes in only once the builder holds text, so leading empty strings add
            // no divider: concat("", "a") gives "a", not " a".
            if (builder.length() > 0) builder.append(divider);
            builder.append(strings[i]);
        }
        return builder.toString();
    }

    public static String stripSpecialCharacters(String in) {
        // Keeps only characters 0-127, so the § sign and all non-ASCII letters are removed.
        return CharMatcher.ascii().retainFrom(in);
    }

    public static boolean[] getStyleArray(String codes) {
        Set<Character> chars = Sets.newHashSet();
        for (char c : codes.toCharArray()) { chars.add(c); }
        // Any R or r, wherever it stands, wins and clears every style; letters are matched in
        // either case.
        if (chars.contains('R') || chars.contains('r')) return NO_STYLE;
        return new boolean[] { chars.contains('K') || chars.contains('k'), chars.contains('L') || chars.contains('l'),
            chars.contains('M') || chars.contains('m'), chars.contains('N') || chars.contains('n'),
            chars.contains('O') || chars.contains('o') };
    }

    public static void applyStyleArray(MutableComponent text, final boolean[] style) {
        // Recurses into every MutableComponent from m_7360_ first, so nested parts get the same
        // flags; style has to have at least five entries.
        for (Component sibling : text.m_7360_()) {
            if (sibling instanceof MutableComponent component) applyStyleArray(component, style);
        }
        text.m_6270_(text.m_7383_().m_178524_(style[0]).m_131136_(style[1]).m_178522_(style[2]).m_131162_(style[3]).m_131155_(style[4]));
    }

    public static MutableComponent empty() {
        // Returns a single space, not a zero-length component.
        return Component.m_237113_(" ");
    }

    public static Text asText(Object o) {
        if (o instanceof MutableComponent) return Text.of((MutableComponent) o);
        if (o instanceof Text) return (Text) o;
        return Text.of(o.toString());
    }

    public static MutableComponent asComponentWithPlaceholders(Player player, Object o) {
        // A MutableComponent comes back unchanged, with no placeholder replacement; other objects
        // go through Text before compile, and null input throws on toString.
        if (o instanceof MutableComponent) return (MutableComponent) o;
        if (o instanceof Text) return AtlantisPlaceholderProxy.replace(player, (Text) o).compile();
        return AtlantisPlaceholderProxy.replace(player, Text.of(o.toString())).compile();
    }

    public static MutableComponent asComponent(Object o) {
        if (o instanceof MutableComponent) return (MutableComponent) o;
        if (o instanceof Text) return ((Text) o).compile();
        return Text.of(o.toString()).compile();
    }

    public static String asString(Object o) {
        if (o instanceof MutableComponent) return ((MutableComponent) o).getString();
        if (o instanceof Text) return ((Text) o).get();
        return o.toString();
    }

    public static Text[] toArray(Object[] other) {
        Text[] texts = new Text[other.length];
        for (int i = 0; i < other.length; i++) texts[i] = asText(other[i]);
        return texts;
    }

    public static String[] join(String[] left, String... right) {
        String[] join = new String[left.length + right.length];
        System.arraycopy(left, 0, join, 0, left.length);
        System.arraycopy(right, 0, join, left.length, right.length);
        return join;
    }

    public static int countCharOccurrence(String string, char test) {
        int count = 0;
        for (char c : string.toCharArray()) {
            if (c == test) count++;
        }
        return count;
    }

    /**
     * Net balance of two characters, e.g. "((a)" with '(' and ')' gives 1; other characters are
     * ignored.
     */
    public static int countCharOccurrenceDifference(String string, char add, char subtract) {
        int count = 0;
        for (char c : string.toCharArray()) {
            if (c == add) count++;
            else if (c == subtract) count--;
        }
        return count;
    }

    public static Text capitalizeEachWord(Text in) {
        return capitalizeEachWord(in, DO_NOT_CAPITALIZE);
    }

    public static Text capitalizeEachWord(Text in, Set<String> doNotCapitalize) {
        return Text.of(capitalizeEachWord(in.get(), doNotCapitalize));
    }

    public static String capitalizeEachWord(String in) {
        return capitalizeEachWord(in, DO_NOT_CAPITALIZE);
    }

    public static String capitalizeEachWord(String in, Set<String> doNotCapitalize) {
        StringBuilder builder = new StringBuilder();
        // The whole input is lowercased first and split on single spaces, so "THE LORD OF THE
        // RINGS" becomes "The Lord of the Rings" and double spaces survive as empty words.
        String[] split = in.toLowerCase(Locale.ROOT).split(" ");
        boolean first = true;
        for (String word : split) {
            if (builder.length() > 0) builder.append(" ");
            // The first word is always capitalized, even when it is in the exclusion set.
            boolean capitalize = first || !doNotCapitalize.contains(word);
            builder.append(capitalize ? StringUtils.capitalize(word) : word);
            first = false;
        }
        return builder.toString();
    }
}
