// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.levelgen;

public class WorldOptions {
    private final long seed;
    private final boolean generateStructures;

    public WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
        this.seed = seed;
        this.generateStructures = generateStructures;
    }

    /** seed */
    public long m_245499_() { return seed; }

    /** generateStructures */
    public boolean m_247070_() { return generateStructures; }
}
