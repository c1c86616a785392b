// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level;

public class ChunkPos {
    /** x */
    public final int f_45578_;
    /** z */
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(long packed) {
        this((int) packed, (int) (packed >>> 32));
    }

    /** toLong: x in the low 32 bits, z in the high 32 bits. */
    public long m_45588_() { return (f_45578_ & 0xFFFFFFFFL) | ((f_45579_ & 0xFFFFFFFFL) << 32); }

    @Override
    public boolean equals(Object o) { return o instanceof ChunkPos p && p.f_45578_ == f_45578_ && p.f_45579_ == f_45579_; }

    @Override
    public int hashCode() { return Long.hashCode(m_45588_()); }

    @Override
    public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
