/*
 * Static helpers that look up blocks by registry id and place or remove blocks on behalf of a
 * player, posting Forge's place and break events so listeners can veto the change. Only a
 * ServerPlayer is acted on; for any other Player the place, check and remove methods return false.
 * Removal runs a fixed chain of vetoes (harvest check, break event, protected block types, the
 * held item's hook, the m_36187_ check), then destroys the block through removeBlock0, plays the
 * break effect and finally handles drops and experience.
 */
package de.norrerex.atlantis.util.item;

import de.norrerex.atlantis.util.java.ExceptionUtils;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CommandBlock;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.block.StructureBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockUtils {

    /**
     * The constructor is private and calls ExceptionUtils.throwCannotInstantiateClassException, so
     * the class is used only through its static methods.
     */
    private BlockUtils() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    /**
     * Defaults airIsNull to true, so an id that resolves to Blocks.f_50016_ yields an empty
     * Optional.
     */
    public static Optional<Block> getBlock(String block) {
        return getBlock(block, true);
    }

    /**
     * The string is parsed by ResourceLocation.m_135820_ before the lookup; how a malformed id
     * behaves is decided there.
     */
    public static Optional<Block> getBlock(String block, boolean airIsNull) {
        return getBlock(ResourceLocation.m_135820_(block), airIsNull);
    }

    public static Optional<Block> getBlock(ResourceLocation location) {
        return getBlock(location, true);
    }

    /**
     * Empty is returned in two cases: the registry gives null, or airIsNull is set and the block
     * is Blocks.f_50016_; with airIsNull false that same block comes back as Optional.of.
     */
    public static Optional<Block> getBlock(ResourceLocation location, boolean airIsNull) {
        Block block = ForgeRegistries.BLOCKS.getValue(location);
        if (block == null || (airIsNull && block == Blocks.f_50016_)) {
            return Optional.empty();
        } else {
            return Optional.of(block);
        }
    }

    /**
     * Passes ignoreChecks as false, so canPlaceBlock is always consulted.
     */
    public static boolean setBlock(Player player, BlockPos pos, BlockState state, boolean ifAir) {
        return setBlock(player, pos, state, ifAir, false);
    }

    /**
     * Order matters: with ifAir, a position whose state fails m_60795_ returns false before any
     * event is posted; then canPlaceBlock (unless ignoreChecks), then the Forge place event, and
     * only then the write with flag 2.
     */
    public static boolean setBlock(Player player, BlockPos pos, BlockState state, boolean ifAir, boolean ignoreChecks) {
        if (player instanceof ServerPlayer serverPlayer) {
            ServerLevel level = serverPlayer.m_284548_();
            if (ifAir && !level.m_8055_(pos).m_60795_()) {
                return false;
            }
            if (ignoreChecks || canPlaceBlock(player, pos)) {
                // The snapshot is created before the write so listeners see the position as it
                // was; a true result means a listener cancelled, and nothing is written.
                if (ForgeEventFactory.onBlockPlace(player, BlockSnapshot.create(level.m_46472_(), level, pos), Direction.UP)) {
                    return false;
                }
                level.m_7731_(pos, state, 2);
                return true;
            }
        }
        return false;
    }

    public static boolean canPlaceBlock(Player player, BlockPos pos) {
        if (player instanceof ServerPlayer serverPlayer) {
            // Refusal is the negation of m_36187_ for the player's level, the position and the
            // value from f_8941_.m_9290_().
            return !player.m_36187_(serverPlayer.m_284548_(), pos, serverPlayer.f_8941_.m_9290_());
        }
        return false;
    }

    /**
     * Changes nothing in the world, but it really posts a BreakEvent, so every listener runs; post
     * returns true when the event is cancelled, hence the negation.
     */
    public static boolean canRemoveBlock(Player player, BlockPos pos) {
        if (player instanceof ServerPlayer serverPlayer) {
            ServerLevel level = serverPlayer.m_284548_();
            BlockState state = level.m_8055_(pos);
            Block block = state.m_60734_();
            if (block.canHarvestBlock(state, level, pos, player)) {
                BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
                return !MinecraftForge.EVENT_BUS.post(event);
            }
        }
        return false;
    }

    public static boolean removeBlock(Player player, BlockPos pos) {
        return removeBlock(player, pos, true);
    }

    /**
     * A true result means the full removal path ran; whether removeBlock0 actually removed the
     * block only decides the drops and experience.
     */
    public static boolean removeBlock(Player player, BlockPos pos, boolean attemptDrop) {
        if (player instanceof ServerPlayer serverPlayer) {
            ServerLevel level = serverPlayer.m_284548_();
            BlockState state = level.m_8055_(pos);
            Block block = state.m_60734_();
            if (block.canHarvestBlock(state, level, pos, player)) {
                // ForgeHooks.onBlockBreakEvent posts the break event and returns the experience to
                // drop, or -1 when it was cancelled.
                int exp = ForgeHooks.onBlockBreakEvent(level, serverPlayer.f_8941_.m_9290_(), serverPlayer, pos);
                if (exp == -1) {
                    return false;
                } else {
                    // Read before the block is destroyed so the drop call further down still
                    // receives it.
                    BlockEntity entity = level.m_7702_(pos);
                    // CommandBlock, StructureBlock and JigsawBlock need player.m_36337_();
                    // otherwise m_7260_ is called with the unchanged state and flag 3, and false
                    // is returned.
                    if ((block instanceof CommandBlock || block instanceof StructureBlock || block instanceof JigsawBlock) && !player.m_36337_()) {
                        level.m_7260_(pos, state, state, 3);
                        return false;
                    } else if (player.m_21205_().onBlockStartBreak(pos, player)) {
                        return false;
                    } else if (player.m_36187_(level, pos, serverPlayer.f_8941_.m_9290_())) {
                        return false;
                    } else {
                        // In this branch the block is destroyed with canHarvest false, and no tool
                        // use, drops or experience follow.
                        if (player.m_7500_()) {
                            removeBlock0(level, player, pos, false);
                            animateBlockBreak(level, pos, state);
                        } else {
                            ItemStack heldStack = player.m_21205_();
                            // The copy is taken before m_41686_ changes the held stack, so both
                            // the drop call and the destroy-item event get the tool as it was
                            // before the break.
                            ItemStack heldCopy = heldStack.m_41777_();
                            // Harvestability is read before the held stack is touched, since
                            // changing the tool could change the answer.
                            boolean canHarvest = state.canHarvestBlock(level, pos, player);
                            heldStack.m_41686_(level, state, pos, player);
                            // Held stack now empty while the copy was not means the break used the
                            // item up, so Forge's onPlayerDestroyItem is fired with the copy.
                            if (heldStack.m_41619_() && !heldCopy.m_41619_()) {
                                ForgeEventFactory.onPlayerDestroyItem(player, heldCopy, InteractionHand.MAIN_HAND);
                            }
                            boolean removed = removeBlock0(level, player, pos, canHarvest);
                            animateBlockBreak(level, pos, state);
                            // Drops need attemptDrop, a successful removal and canHarvest;
                            // experience needs attemptDrop, removal and exp > 0. For example,
                            // canHarvest true with exp 0 gives drops only.
                            if (attemptDrop && removed && canHarvest) {
                                block.m_6240_(level, player, pos, state, entity, heldCopy);
                            }
                            if (attemptDrop && removed && exp > 0) {
                                state.m_60734_().m_49805_(level, pos, exp);
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * onDestroyedByPlayer decides whether the block goes, given world.m_6425_(pos); m_6786_ is
     * called only when it reports removal, and it receives the state read before destruction.
     */
    private static boolean removeBlock0(Level world, Player player, BlockPos pos, boolean canHarvest) {
        BlockState state = world.m_8055_(pos);
        boolean removed = state.onDestroyedByPlayer(world, pos, player, canHarvest, world.m_6425_(pos));
        if (removed) {
            state.m_60734_().m_6786_(world, pos, state);
        }
        return removed;
    }

    public static void animateBlockBreak(Level world, BlockPos pos, BlockState state) {
        // 2001: block break level event (particles and sound)
        world.m_46796_(2001, pos, Block.m_49956_(state));
    }

}
