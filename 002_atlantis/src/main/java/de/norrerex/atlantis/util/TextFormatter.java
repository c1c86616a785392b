/*
 * Turns strings with & colour markers into text components: "&#rrggbb" gives the following text
 * one hex colour, and "&#@rrggbb-rrggbb" spreads a gradient from the first colour to the second
 * across the following characters. format fills numbered placeholders first. colorize then splits
 * the text at each "§#" and appends one styled part per segment. combine joins components and
 * plain objects into one.
 */
package de.norrerex.atlantis.util;

import java.awt.Color;
import java.util.regex.Pattern;

import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.Style;

public class TextFormatter {
    public static final String COLOR_CHAR = "§";
    public static final String HEX_CHAR = "§#";
    public static final String GRADIENT_CHAR = "§#@";
    public static final Pattern HEX_OR_GRADIENT_MARKER = Pattern.compile("&@");
    public static final Pattern HEX_PATTERN = Pattern.compile("(§#\\w{6})");
    public static final Pattern GRADIENT_PATTERN = Pattern.compile("(§#@\\w{6}-\\w{6})");

    /**
     * Replaces from the highest index down, so "%10" is substituted before "%1" could consume its
     * prefix.
     */
    public static StringTextComponent format(String in, Object... args) {
        // replace placeholders
        for (int i = args.length; i > 0; i --) {
            in = in.replace("%" + i, String.valueOf(args[i - 1]));
        }
        // format result
        return colorize(in);
    }

    public static StringTextComponent colorize(String in) {
        in = in.replace("&", "§");
        StringTextComponent component = new StringTextComponent("");
        String[] split = in.split(HEX_CHAR);
        boolean first = in.startsWith(HEX_CHAR);
        for (int i = 0; i < split.length; i ++) {
            String str = split[i];
            if (str.isEmpty()) continue;
            // Text before the first hex marker is appended unstyled; the flag starts true only
            // when the string begins with a marker.
            if (!first) {
                component.appendString(str);
                first = true;
                continue;
            }
            if (str.startsWith("@")) {
                // Positions 1–6 and 8–13 hold the two colours, with the dash at 7. Example:
                // "@ff0000-0000ffabc" gives a red a, a 7f007f b and a blue c, each channel
                // stepping by (end - start) / (length - 1).
                float[] start = Color.decode("#" + str.substring(1, 7)).getRGBColorComponents(null);
                float[] end = Color.decode("#" + str.substring(8, 14)).getRGBColorComponents(null);
                str = str.substring(14);
                char[] chars = str.toCharArray();
                float r = (end[0] - start[0]) / (chars.length - 1);
                float g = (end[1] - start[1]) / (chars.length - 1);
                float b = (end[2] - start[2]) / (chars.length - 1);
                for (int j = 0; j < chars.length; j ++) {
                    StringTextComponent segment = new StringTextComponent(String.valueOf(chars[j]));
                    component.appendSibling(segment.setStyle(Style.EMPTY.setColor(net.minecraft.util.text.Color.fromHex(String.format("#%02x%02x%02x",
                            (int) ((start[0] + (r * j)) * 255),
                            (int) ((start[1] + (g * j)) * 255),
                            (int) ((start[2] + (b * j)) * 255)
                    )))));
                }
                continue;
            }
            // A plain hex segment uses its first six characters as the colour and styles the rest,
            // e.g. "ff0000Hi" gives a red "Hi".
            String hex = "#" + str.substring(0, 6);
            StringTextComponent segment = new StringTextComponent(str.substring(6));
            component.appendSibling(segment.setStyle(Style.EMPTY.setColor(net.minecraft.util.text.Color.fromHex(hex))));
        }
        return component;
    }

    public static ITextComponent combine(Object... components) {
        StringTextComponent component = new StringTextComponent("");
        for (Object object : components) {
            if (object instanceof ITextComponent) component.appendSibling((ITextComponent) object);
            else component.appendString(String.valueOf(object));
        }
        return component;
    }
}
