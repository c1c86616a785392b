/*
 * Records what a schematic overwrote in one world so the changes can be undone. Each store call
 * appends the previous block state, block entity and position to a deque and also records the
 * chunk holding that position. restore drains the deque newest first, so a position stored twice
 * ends at its oldest recorded state. The chunk set is kept separately, with one entry per chunk,
 * and restore does not clear it.
 */
package de.norrerex.atlantis.trident.schematic;

import com.google.common.collect.Sets;

import java.util.Deque;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.BiConsumer;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.server.ServerWorld;

public class SchematicHistory {
    private final ServerWorld level;
    /**
     * Entries are kept in store order; restore takes them from the tail and iteration runs from
     * the head.
     */
    private final Deque<PreviousState> history;
    /**
     * A set, so a chunk touched by many stored positions is visited only once by forEachChunk.
     */
    private final Set<Chunk> chunks;

    protected SchematicHistory(ServerWorld level) {
        this.history = new ConcurrentLinkedDeque<>();
        this.chunks = Sets.newConcurrentHashSet();
        this.level = level;
    }

    /**
     * Storing the same position again adds a second entry rather than replacing the first.
     */
    public void store(BlockState state, TileEntity blockEntity, BlockPos pos) {
        this.history.offerLast(new PreviousState(state, blockEntity, pos));
        this.chunks.add(this.level.func_175726_f(pos)); // getChunkAt
    }

    /**
     * Pops from the tail until empty, so the last stored entry is applied first; afterwards
     * forEachBlockPos sees nothing, but forEachChunk still sees every chunk.
     */
    public void restore() {
        while (!this.history.isEmpty()) {
            history.pollLast().restore(this.level);
        }
    }

    /**
     * Visits positions oldest first, including duplicates.
     */
    public void forEachBlockPos(BiConsumer<ServerWorld, BlockPos> forEach) {
        for (PreviousState state : this.history) {
            forEach.accept(this.level, state.pos);
        }
    }

    public void forEachChunk(BiConsumer<ServerWorld, Chunk> forEach) {
        for (Chunk chunk : this.chunks) {
            forEach.accept(this.level, chunk);
        }
    }

    protected static class PreviousState {
        private final BlockState state;
        private final TileEntity blockEntity;
        private final BlockPos pos;

        public PreviousState(BlockState state, TileEntity blockEntity, BlockPos pos) {
            this.state = state;
            this.blockEntity = blockEntity;
            this.pos = pos;
        }

        /**
         * The stored state is first adjusted to its current neighbours; if that adjustment yields
         * air, the stored state is placed unchanged instead.
         */
        public void restore(ServerWorld level) {
            BlockState restoredState = Block.func_199770_b(this.state, level, this.pos); // updateFromNeighbourShapes
            if (restoredState.func_196958_f()) { // isAir
                restoredState = this.state;
            }

            // Flag 2 sends the change to clients without the neighbour-update flag 1. The block
            // entity is only touched when setBlock reports a change: any current one is removed,
            // then the stored one, if any, is put back.
            if (level.func_180501_a(this.pos, restoredState, 2)) { // setBlock
                TileEntity currentBlockEntity = level.func_175625_s(this.pos); // getBlockEntity
                if (currentBlockEntity != null) {
                    level.func_175713_t(this.pos); // removeBlockEntity
                }

                if (this.blockEntity != null) {
                    level.func_175690_a(this.pos, this.blockEntity); // setBlockEntity
                }
            }

        }
    }
}
