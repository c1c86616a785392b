// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) { this.data = data; }

    public static ShortTag valueOf(short data) { return new ShortTag(data); }

    @Override
    public byte m_7060_() { return TAG_SHORT; }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public String toString() { return data + "s"; }
}
