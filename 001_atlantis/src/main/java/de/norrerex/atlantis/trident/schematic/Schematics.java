/*
 * Static registry of schematics keyed by file name, together with a bounded undo stack of
 * SchematicHistory objects. loadAll makes sure the directory exists and submits one load task per
 * file to the shared thread pool, so ids, get and place only see schematics whose task has already
 * finished. The place overloads default to one pass with air ignored and report only whether the
 * id was known. offerHistory appends a history and trims the oldest ones beyond the configured
 * depth, and pollHistory hands back the newest.
 */
package de.norrerex.atlantis.trident.schematic;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.util.java.ExceptionUtils;

import java.io.File;
import java.io.IOException;
import java.util.Deque;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;

public class Schematics {
    /**
     * Key is the file name up to its last dot; two files with the same base name share a key, and
     * whichever load finishes last wins.
     */
    private static final Map<String, Schematic> LOADED_SCHEMATICS = new ConcurrentHashMap<>();
    /**
     * Newest history at the tail, oldest at the head.
     */
    private static final Deque<SchematicHistory> SCHEMATIC_HISTORY = new ConcurrentLinkedDeque<>();

    private Schematics() { ExceptionUtils.throwCannotInstantiateClassException(); }

    public static void loadAll() {
        // Resolved against the process working directory.
        File dir = new File("./config/atlantis/schematics");
        if (dir.mkdirs()) AtlantisLogger.infoForced("Created schematics directory at {}", dir.getPath());
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory; an empty array keeps
        // the count and the loop valid.
        if (files == null) files = new File[0];
        AtlantisLogger.infoForced("Attempting to load {} schematic{}", files.length, files.length == 1 ? "" : "s");
        for (File file : files) load(file);
    }

    /**
     * Returns at once; the read happens on the pool, and an IOException is logged rather than
     * thrown to the caller.
     */
    public static void load(File file) {
        Atlantis.THREAD_POOL.submit(() -> {
            try {
                // For example, castle.nbt is registered as castle.
                String name = file.getName().substring(0, file.getName().lastIndexOf("."));
                LOADED_SCHEMATICS.put(name, new Schematic(name, CompressedStreamTools.func_244263_a(file)));
                AtlantisLogger.infoForced("Loaded schematic from file {}", file.getName());
            } catch (IOException e) {
                AtlantisLogger.error("Failed to load schematic from file {}, exception: {}", file.getName(), e);
            }
        });
    }

    /**
     * A live view of the map's keys, so it also reflects loads that finish later.
     */
    public static Set<String> ids() {
        return LOADED_SCHEMATICS.keySet();
    }

    public static Schematic get(String id) {
        return LOADED_SCHEMATICS.get(id);
    }

    /**
     * BlockPos floors each double coordinate, so 1.9 and 1.0 both give block 1.
     */
    public static boolean place(String id, ServerWorld world, double x, double y, double z) {
        return place(id, world, new BlockPos(x, y, z));
    }

    public static boolean place(String id, ServerWorld world, double x, double y, double z, int passes, boolean ignoreAir) {
        return place(id, world, new BlockPos(x, y, z), passes, ignoreAir);
    }

    public static boolean place(String id, ServerWorld world, BlockPos pos) {
        return place(id, world, pos, 1, true);
    }

    /**
     * Returns false only when no schematic has this id; once one is found the result is true
     * whatever the placement does.
     */
    public static boolean place(String id, ServerWorld world, BlockPos pos, int passes, boolean ignoreAir) {
        Schematic schematic = get(id);
        if (schematic == null) return false;
        schematic.place(world, pos, passes, ignoreAir);
        return true;
    }

    public static void offerHistory(SchematicHistory history) {
        // offer adds at the tail and pop removes from the head, so the oldest entries go first:
        // with depth 3 and three stored, a fourth drops the first; with depth 0 the deque is
        // emptied at once.
        SCHEMATIC_HISTORY.offer(history);
        while (SCHEMATIC_HISTORY.size() > Settings.getSettings().getTridentSchematicHistoryDepth()) SCHEMATIC_HISTORY.pop();
    }

    public static SchematicHistory pollHistory() {
        // Returns null when no history is stored.
        return SCHEMATIC_HISTORY.pollLast();
    }
}
