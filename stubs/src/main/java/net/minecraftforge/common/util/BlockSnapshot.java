// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A block as it was before a change. */
public class BlockSnapshot {
    private final ResourceKey<Level> dim;
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    private BlockSnapshot(ResourceKey<Level> dim, Level level, BlockPos pos) {
        this.dim = dim;
        this.level = level;
        this.pos = pos;
        // Only the block state is captured, while Forge's snapshot also keeps block entity data
        // and update flags.
        this.state = level.m_8055_(pos);
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, Level level, BlockPos pos) {
        return new BlockSnapshot(dim, level, pos);
    }

    public Level getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public BlockState getReplacedBlock() { return state; }
}
