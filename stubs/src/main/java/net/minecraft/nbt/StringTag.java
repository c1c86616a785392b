// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    /**
     * Null is stored here without a check, while the game's constructor throws on a null string.
     */
    private StringTag(String data) { this.data = data; }

    /** valueOf */
    public static StringTag m_129297_(String data) { return new StringTag(data); }

    @Override
    public byte m_7060_() { return TAG_STRING; }

    @Override
    public Tag m_6426_() { return this; }

    @Override
    public String m_7916_() { return data; }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag other && data.equals(other.data); }

    @Override
    public int hashCode() { return data.hashCode(); }

    @Override
    public String toString() { return quoteAndEscape(data); }

    public static String quoteAndEscape(String text) {
        StringBuilder builder = new StringBuilder(" ");
        char quote = 0;
        for (char c : text.toCharArray()) {
            if (c == '\\') builder.append('\\');
            else if (c == '"' || c == '\'') {
                if (quote == 0) quote = c == '"' ? '\'' : '"';
                if (quote == c) builder.append('\\');
            }
            builder.append(c);
        }
        if (quote == 0) quote = '"';
        builder.setCharAt(0, quote);
        return builder.append(quote).toString();
    }
}
