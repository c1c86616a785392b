// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final long levelSeed;

    public ChunkGeneratorStructureState(RandomState randomState, long levelSeed) {
        this.randomState = randomState;
        this.levelSeed = levelSeed;
    }

    /** randomState */
    public RandomState m_255046_() { return randomState; }

    /** getLevelSeed */
    public long m_254887_() { return levelSeed; }
}
