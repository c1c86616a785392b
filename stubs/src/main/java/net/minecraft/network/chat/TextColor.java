// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Locale;
import java.util.Objects;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public int getValue() { return value; }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb, null); }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return formatting.isColor() ? new TextColor(formatting.color, formatting.getName()) : null;
    }

    /** parseColor: "#RRGGBB" or a colour name; null when it cannot be read. */
    public static TextColor m_131268_(String in) {
        if (in.startsWith("#")) {
            try {
                return fromRgb(Integer.parseInt(in.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Names match in any case here; Minecraft looks the name up as given, so only lowercase
        // names such as red parse.
        try {
            return fromLegacyFormat(ChatFormatting.valueOf(in.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String serialize() { return name != null ? name : String.format(Locale.ROOT, "#%06X", value); }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor other && other.value == value; }

    @Override
    public int hashCode() { return Objects.hash(value); }

    @Override
    public String toString() { return serialize(); }
}
