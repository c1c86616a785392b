// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    /** getBlock */
    public Block m_60734_() { return block; }

    /** isAir */
    public boolean m_60795_() { return block == Blocks.f_50016_; }

    /** isSolid */
    public boolean m_280296_() { return !m_60795_(); }

    /** Forge: can the player harvest this state */
    public boolean canHarvestBlock(Level level, BlockPos pos, Player player) { return block.canHarvestBlock(this, level, pos, player); }

    /** Forge: the player destroys it; it turns to air. */
    public boolean onDestroyedByPlayer(Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        return level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }
}
