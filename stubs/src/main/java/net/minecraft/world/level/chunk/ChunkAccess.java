// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;

public abstract class ChunkAccess implements LevelHeightAccessor {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) { this.chunkPos = chunkPos; }

    /** getPos */
    public ChunkPos m_7697_() { return chunkPos; }
}
