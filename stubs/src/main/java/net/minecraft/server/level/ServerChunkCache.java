// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** A level's chunk source: its generator and the chunks forced to stay loaded (chunks themselves are plain). */
public class ServerChunkCache {
    private final ChunkGenerator generator;
    private final LongSet forced = new LongOpenHashSet();

    public ServerChunkCache(ChunkGenerator generator) { this.generator = generator; }

    /** getGenerator */
    public ChunkGenerator m_8481_() { return generator; }

    /** updateChunkForced */
    public void m_6692_(ChunkPos pos, boolean add) {
        if (add) forced.add(pos.m_45588_());
        else forced.remove(pos.m_45588_());
    }
}
