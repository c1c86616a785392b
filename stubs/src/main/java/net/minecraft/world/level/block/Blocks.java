// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.block;

public class Blocks {
    /** AIR */
    public static final Block f_50016_ = new Block();
    /** STONE */
    public static final Block f_50069_ = new Block();
    /** PLAYER_HEAD */
    public static final Block f_50316_ = new Block();
}
