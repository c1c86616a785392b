// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

/** A 16x16x16 section, in section coordinates. */
public class SectionPos {
    private final int x, y, z;

    public SectionPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** bottomOf: the lowest section of the chunk. */
    public static SectionPos m_175562_(ChunkAccess chunk) {
        ChunkPos pos = chunk.m_7697_();
        return new SectionPos(pos.f_45578_, 0, pos.f_45579_);
    }
}
