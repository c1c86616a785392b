// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block kind with one state (block states are plain in the stand-in). */
public class Block implements ItemLike {
    /** Every state of every block, by id (see getId). */
    private static final List<BlockState> STATES = new ArrayList<>();

    private final BlockState defaultState;

    public Block() {
        this.defaultState = new BlockState(this);
        STATES.add(defaultState);
    }

    /** asItem */
    @Override
    public Item m_5456_() { return Item.m_41439_(this); }

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }

    /** getId */
    public static int m_49956_(BlockState state) { return STATES.indexOf(state); }

    /** Forge: can the player harvest it (tools are plain in the stand-in: yes). */
    public boolean canHarvestBlock(BlockState state, Level level, BlockPos pos, Player player) { return true; }

    /** playerDestroy: drops are plain in the stand-in. */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
    }

    /** popExperience: experience orbs are plain in the stand-in. */
    public void m_49805_(ServerLevel level, BlockPos pos, int amount) {
    }

    /** destroy */
    public void m_6786_(Level level, BlockPos pos, BlockState state) {
    }
}
