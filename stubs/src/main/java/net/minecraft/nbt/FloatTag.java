// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    @Override
    public byte m_7060_() { return TAG_FLOAT; }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public String toString() { return data + "f"; }
}
