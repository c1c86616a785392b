/*
 * Loads a block schematic from an NBT compound and places it into a server world, either at once
 * or in timed batches. The constructor reads the palette, packed block data, block entities and
 * dimensions. prepare decodes the block data into an ordered map from relative position to block
 * and optional block entity, and each placement path first calls tryPrepare so that map is built
 * once. Each placement records the replaced blocks in a SchematicHistory and hands it to
 * Schematics.offerHistory.
 */
package de.norrerex.atlantis.trident.schematic;

import com.google.common.collect.Lists;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.util.concurrency.Concurrency;
import de.norrerex.atlantis.util.java.Pair;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.INBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3i;
import net.minecraft.world.server.ServerWorld;

public class Schematic {
    private static final String PALETTE_MAX_TAG = "PaletteMax";
    private static final String PALETTE_TAG = "Palette";
    private static final String VERSION_TAG = "Version";
    private static final String LENGTH_TAG = "Length";
    private static final String HEIGHT_TAG = "Height";
    private static final String WIDTH_TAG = "Width";
    private static final String METADATA_TAG = "Metadata";
    private static final String DATA_VERSION_TAG = "DataVersion";
    private static final String BLOCK_DATA_TAG = "BlockData";
    private static final String BLOCK_ENTITIES_TAG = "BlockEntities";
    private static final String OFFSETS_TAG = "Offset";

    private final String name;
    private final int paletteMax;
    /**
     * The NBT palette stores block-state strings as keys and ids as values, so the constructor
     * inverts it here to look blocks up by the ids found in blockData.
     */
    private final Map<Integer, SchematicBlock> palette = new Int2ObjectOpenHashMap<>();
    private byte[] blockData;
    private final Map<BlockPos, SchematicBlockEntity> blockEntities = new Object2ObjectOpenHashMap<>();
    private final Vector3i dimensions;
    private final Vector3i offsets;
    private final int version;
    private final int dataVersion;
    private CompoundNBT metadata;

    /**
     * Filled by prepare in blockData order. Placement reads only this map, so placement still
     * works after clean empties the raw fields.
     */
    private final Map<BlockPos, Pair<SchematicBlock, SchematicBlockEntity>> preparedSchematic = new LinkedHashMap<>();

    protected Schematic(String name, CompoundNBT schematicTag) {
        this.name = name;
        this.paletteMax = schematicTag.func_74762_e(PALETTE_MAX_TAG);

        CompoundNBT paletteTag = schematicTag.func_74775_l(PALETTE_TAG);
        for (String paletteKey : paletteTag.func_150296_c()) {
            this.palette.put(paletteTag.func_74762_e(paletteKey), new SchematicBlock(name, paletteKey));
        }

        this.blockData = schematicTag.func_74770_j(BLOCK_DATA_TAG);

        // Entries whose block entity type cannot be resolved come back null from fromTag and are
        // left out.
        for (INBT blockEntityTag : schematicTag.func_150295_c(BLOCK_ENTITIES_TAG, 10)) {
            SchematicBlockEntity blockEntity = SchematicBlockEntity.fromTag(name, (CompoundNBT)blockEntityTag);
            if (blockEntity != null) {
                this.blockEntities.put(blockEntity.position(), blockEntity);
            }
        }

        this.dimensions = new Vector3i(schematicTag.func_74765_d(WIDTH_TAG), schematicTag.func_74765_d(HEIGHT_TAG), schematicTag.func_74765_d(LENGTH_TAG));

        int[] offsetsData = schematicTag.func_74759_k(OFFSETS_TAG);
        // A missing or malformed Offset array falls back to zero offsets.
        if (offsetsData.length == 3) {
            this.offsets = new Vector3i(offsetsData[0], offsetsData[1], offsetsData[2]);
        } else {
            this.offsets = new Vector3i(0, 0, 0);
        }

        this.version = schematicTag.func_74762_e(VERSION_TAG);
        this.dataVersion = schematicTag.func_74762_e(DATA_VERSION_TAG);
        this.metadata = schematicTag.func_74775_l(METADATA_TAG);
    }

    public String name() {
        return this.name;
    }

    /**
     * Block ids are stored as variable-length integers: seven value bits per byte, lowest group
     * first, with the high bit set on every byte but the last. Each decoded id advances index by
     * one cell, and the cell becomes x, y, z with x varying fastest, then z, then y.
     */
    public void prepare() throws IllegalArgumentException {
        int index = 0, i = 0;

        int width = this.dimensions.func_177958_n(), length = this.dimensions.func_177952_p();

        while (i < this.blockData.length) {
            int value = 0;
            int varIntLength = 0;

            // Bytes 0x85 0x01 decode to 5 | (1 << 7) = 133. A sixth byte within one value throws.
            while (true) {
                value |= (this.blockData[i] & 127) << (varIntLength++ * 7);
                if (varIntLength > 5) {
                    throw new IllegalArgumentException("Corrupt schematic: " + this.name);
                }

                if ((this.blockData[i] & 128) != 128) {
                    i++;
                    break;
                }
                i++;
            }

            // For width 4 and length 3 a layer holds 12 cells, so index 17 gives y = 1 and
            // remainder 5, then z = 5 / 4 = 1 and x = 5 % 4 = 1.
            int y = index / (width * length),
                    z = (index % (width * length)) / width,
                    x = (index % (width * length)) % width;

            // An id absent from the palette stores a null block, which placeMapEntry later logs
            // and skips.
            SchematicBlock state = this.palette.get(value);
            BlockPos pos = new BlockPos(x, y, z);
            this.preparedSchematic.put(pos, Pair.of(state, this.blockEntities.get(pos)));

            index++;
        }
    }

    /**
     * Drops the raw data once prepare has copied what placement needs; calling prepare afterwards
     * decodes nothing.
     */
    public void clean() {
        this.palette.clear();
        this.blockEntities.clear();
        this.blockData = new byte[0];
        this.metadata = null;
    }

    /**
     *
     * @param world the world to place the schematic in
     * @param origin the location used as the origin of the schematic
     */
    public void place(ServerWorld world, BlockPos origin) {
        this.place(world, origin, 1, true);
    }

    /**
     *
     * @param world the world to place the schematic in
     * @param origin the location used as the origin of the schematic
     * @param passes the number of times to place the schematic
     * @param ignoreAir should placing air be ignored
     */
    public void place(ServerWorld world, BlockPos origin, int passes, boolean ignoreAir) {
        this.tryPrepare();
        // Each pass places every prepared entry again and offers its own history.
        for (int i = 0; i < passes; i++) {
            this.placeInner(world, origin, ignoreAir);
        }
    }

    public CompletableFuture<SchematicHistory> placeAsync(ServerWorld world, BlockPos origin, boolean ignoreAir, int blocksPerStep, int ticksPerStep) {
        CompletableFuture<SchematicHistory> future = new CompletableFuture<>(); // Watch for completion

        final SchematicHistory history = new SchematicHistory(world);
        this.tryPrepare();

        // A tick is counted as 50 milliseconds, so ticksPerStep 2 waits 100 ms between batches.
        int millisPerStep = 50 * ticksPerStep;
        Concurrency.async(() -> {
            // The queue is copied from the prepared map inside the async task and drained by the
            // repeated task, at most blocksPerStep entries per run.
            final Queue<Entry<BlockPos, Pair<SchematicBlock, SchematicBlockEntity>>> queue = new ConcurrentLinkedQueue<>(this.preparedSchematic.entrySet());

            Atlantis.THREAD_POOL.repeatUntilComplete(() -> {
                List<Entry<BlockPos, Pair<SchematicBlock, SchematicBlockEntity>>> toPlace = Lists.newArrayList();

                for (int i = 0; i < blocksPerStep; i++) {
                    Entry<BlockPos, Pair<SchematicBlock, SchematicBlockEntity>> entry = queue.poll();
                    if (entry != null) {
                        toPlace.add(entry);
                    }
                }

                // Only the world changes go through Concurrency.sync; polling happens in the
                // repeated task.
                Concurrency.sync(() -> {
                    for (Entry<BlockPos, Pair<SchematicBlock, SchematicBlockEntity>> entry : toPlace) {
                        this.placeMapEntry(world, origin, entry, ignoreAir, history);
                    }
                });

                // Once the queue is empty, the shared history is offered, the future is completed,
                // and the returned flag tells repeatUntilComplete that the work is done. With 1000
                // entries and blocksPerStep 100, this happens on the tenth run.
                boolean done = queue.isEmpty();

                if (done) {
                    Schematics.offerHistory(history);
                    future.complete(history);
                }

                return done;
            }, millisPerStep, TimeUnit.MILLISECONDS);
        });
        return future;
    }

    private void placeInner(ServerWorld world, BlockPos origin, boolean ignoreAir) {
        SchematicHistory history = new SchematicHistory(world);

        for (Entry<BlockPos, Pair<SchematicBlock, SchematicBlockEntity>> entry : this.preparedSchematic.entrySet()) {
            this.placeMapEntry(world, origin, entry, ignoreAir, history);
        }

        Schematics.offerHistory(history); // Offer history to be saved
    }

    /**
     * Each check logs and skips the entry instead of throwing, so one bad cell does not stop a
     * placement loop. The target is origin offset by the entry's relative position.
     */
    private void placeMapEntry(ServerWorld world, BlockPos origin, Entry<BlockPos, Pair<SchematicBlock, SchematicBlockEntity>> entry, boolean ignoreAir, SchematicHistory history) {
        if (entry == null) {
            AtlantisLogger.warn("Null schematic map entry");
            return;
        }

        Pair<SchematicBlock, SchematicBlockEntity> value = entry.getValue();
        if (value == null) {
            AtlantisLogger.warn("Null schematic map entry value");
            return;
        }

        SchematicBlock block = value.getA();
        if (block == null) {
            AtlantisLogger.warn("Null schematic block");
            return;
        }

        if (origin == null) {
            AtlantisLogger.warn("Null schematic origin");
            return;
        }

        block.place(world, origin.func_177971_a(entry.getKey()), value.getB(), ignoreAir, history);
    }

    /**
     * Only an empty prepared map triggers prepare. If prepare throws partway, the entries decoded
     * so far remain and later calls do not retry. With the cleaning setting on, raw data is
     * dropped only after prepare succeeds.
     */
    private void tryPrepare() {
        if (!this.preparedSchematic.isEmpty()) {
            return;
        }

        try {
            this.prepare();

            if (Settings.getSettings().isCleanSchematicsAfterPrepare()) {
                this.clean();
            }
        } catch (IllegalArgumentException ignored) {
            AtlantisLogger.error("Failed to prepare schematic: " + this.name);
        }
    }
}
