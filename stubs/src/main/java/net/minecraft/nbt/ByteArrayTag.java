// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Vanilla's is a CollectionTag list of ByteTag; this stub has no list access.
 */
public class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    @Override
    public byte m_7060_() { return TAG_BYTE_ARRAY; }

    @Override
    public Tag m_6426_() { return new ByteArrayTag(data.clone()); }

    @Override
    public boolean equals(Object o) { return o instanceof ByteArrayTag other && Arrays.equals(data, other.data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) builder.append(i == 0 ? "" : ",").append(data[i]).append("B");
        return builder.append(']').toString();
    }
}
