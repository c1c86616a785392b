/*
 * Stores configs as files on disk. A single-file config is one JSON text, passed through
 * AonCommenter, in one file, while a data config keeps one file per entry under a directory tree,
 * named by the entry's unique name plus the data file extension. Reads and writes run on
 * Atlantis.THREAD_POOL and report through CompletableFutures of a success flag or the loaded
 * entry, and the read, write and delete methods first check isServerAlive and complete with false
 * or null when it fails. init must run first, since it sets the file and jsonFile fields that
 * every later operation uses. A full data read loads every file through readAll, then cleanFolder
 * sets aside files that have no map entry. Single-entry saves go through a temp file and a move,
 * and removed entries are renamed into a shared bin folder.
 */
package de.norrerex.atlantis.file.storage;

import com.google.gson.Gson;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.AonCommenter;
import de.norrerex.atlantis.file.AtlantisConfig;
import de.norrerex.atlantis.file.ClassHolder;
import de.norrerex.atlantis.file.Config;
import de.norrerex.atlantis.file.ConfigurationContainer;
import de.norrerex.atlantis.file.FileExtensions;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.datatypes.NamedData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;

public class Flatfile implements Storage {
    /**
     * Shared by every instance. moveToBin creates it when needed and names each file
     * name_owner_key.backup, so files from different configs do not collide.
     */
    private static final File ERROR_BIN = new File(AtlantisConfig.getDir("atlantis") + File.separator + "bin");
    /**
     * For a path containing a dot this is the single config file. Otherwise it is the root
     * directory of the per-entry files, used by resolveFile, readFromUUID, readFromName and the
     * data read.
     */
    private File file;
    /**
     * Set only for AON configs with a file path. It is read once to migrate from, and deleted
     * after a successful save. Read and write touch it only when the config reports isAON.
     */
    private File jsonFile = null;
    /**
     * Kept from init so read and write can check isAON on the config this storage was set up for.
     * getConfig returns it cast to the caller's type.
     */
    private Config<? extends Configuration> config;

    /**
     * A dot in path marks a file name. For example "main.aon" gives that file and, for AON,
     * jsonFile "main" plus FileExtensions.JSON; only the text before the first dot is kept, so
     * "a.b.aon" gives "a" plus JSON. Without a dot the path is a directory, and mkdir creates only
     * its last level. The key, gson, configuration and classes arguments are not used here.
     */
    @Override
    public <T extends Configuration> void init(Config<T> config, String modID, String key, String path, Gson gson, T configuration, ClassHolder<T> classes) {
        this.config = config;
        if (path.contains(".")) {
            this.file = new File(AtlantisConfig.getDir(modID), path);
            if (config.isAON()) {
                this.jsonFile = new File(AtlantisConfig.getDir(modID), path.split("\\.")[0] + FileExtensions.JSON);
            }
        } else {
            this.file = new File(AtlantisConfig.getDir(modID) + File.separator + path);
            if (file.mkdir()) {
                AtlantisLogger.info("Creating new directory for {}.", config.getName());
            }
        }
    }

    /**
     * Does nothing. Each operation opens and closes its own streams, so no handle outlives a call.
     */
    @Override
    public <T extends Configuration> void destruct(Config<T> config) {
        // NO-OP
    }

    /**
     * Data configs schedule one writeSpecific per non-null entry, staggered by the data save
     * delay. Single-file configs serialise the whole container, run it through
     * AonCommenter.comment, overwrite the file in place and then remap language entries.
     */
    @Override
    public <T extends Configuration> CompletableFuture<Boolean> write(Config<T> config) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(false);
            return result;
        }

        if (config.getConfigurationContainer().isData()) {
            long delay = Settings.getSettings().getDataSaveDelay();
            // One count for this call itself, so the future completes once every save it scheduled is done.
            AtomicInteger saves = new AtomicInteger(1);
            for (T out : config.getUUIDDataMap().values()) {
                if (out != null) {
                    // The config-wide process count rises for each scheduled save and falls inside
                    // the task, so it stays raised while saves are pending.
                    config.getProcessCount().incrementAndGet();
                    saves.incrementAndGet();
                    Atlantis.THREAD_POOL.schedule(() -> {
                        try {
                            writeSpecific(config, out);
                        } catch (InterruptedException err) {
                            AtlantisLogger.error("Failed to save instance of {} called {} with UUID {}!", config.getName(), out.getUniqueName(), out.getUUID());
                        }
                        // The process count is shared by every save and read in flight for this config,
                        // so the future completes when the last save of this call is done.
                        config.getProcessCount().decrementAndGet();
                        if (saves.decrementAndGet() == 0) {
                            result.complete(true);
                            AtlantisLogger.info("Successfully saved {}.", config.getName());
                        }
                    }, delay);
                    // Each entry waits one delay longer than the one before it, so with delay D
                    // the entries run at D, 2D, 3D and so on.
                    delay += Settings.getSettings().getDataSaveDelay();
                }
            }
            // Drops this call's own count. With three non-null entries, saves rose from 1 to 4;
            // this makes it 3, and the third task to finish brings it to 0. With no non-null
            // entries it reaches 0 here and the future completes true at once.
            if (saves.decrementAndGet() == 0) result.complete(true);
        } else {
            Atlantis.THREAD_POOL.submit(() -> {
                // One write of this file at a time: each serialises the data when it runs, so the last one
                // to run leaves the newest data on disk.
                synchronized (this) {
                    try {
                        // createNewFile makes the file only when it is missing, and here it only
                        // drives the log line; the FileOutputStream below would create or truncate
                        // the file either way.
                        if (file.createNewFile()) {
                            AtlantisLogger.info("Creating new file for {}.", config.getName());
                        }
                        String json = AonCommenter.comment(config, config.getGson().toJson(config.getConfigurationContainer().get()), config.getClasses().getConfigurationClass());
                        try (FileOutputStream fs = new FileOutputStream(file);
                             OutputStreamWriter ow = new OutputStreamWriter(fs, StandardCharsets.UTF_8);
                             BufferedWriter bw = new BufferedWriter(ow)) {
                            bw.write(json);
                        }
                        // Once the AON file is written, the old JSON file is no longer needed as a
                        // migration source. Read falls back to it only when it has just had to
                        // create the AON file.
                        if (this.config.isAON()) {
                            if (jsonFile.exists() && jsonFile.delete()) {
                                AtlantisLogger.info("Deleted old JSON file of {}.", config.getName());
                            }
                        }
                        AtlantisLogger.info("Successfully saved {}.", config.getName());
                        config.remapLang();
                        result.complete(true);
                    } catch (Exception err) {
                        AtlantisLogger.error("Failed to save {}!", config.getName());
                        err.printStackTrace();
                        result.complete(false);
                    }
                }
            });
        }
        return result;
    }

    /**
     * Writes one entry to its resolved path by way of a sibling ".temp" file. createNewFile on the
     * temp acts as a per-file guard. If the temp already exists, the attempt deletes the leftover
     * and schedules a fresh writeSpecific after the duplicate save delay in milliseconds.
     */
    @Override
    public <T extends Configuration> CompletableFuture<Boolean> writeSpecific(Config<T> config, T data) throws InterruptedException {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(false);
            return result;
        }

        Atlantis.THREAD_POOL.submit(() -> {
            try {
                // resolveFile creates the entry's subdirectories one level at a time under the
                // root. The mkdirs here also covers a missing root or any level those calls could
                // not make.
                File output = resolveFile(config, data);
                if (!output.getParentFile().exists()) {
                    output.getParentFile().mkdirs();
                }
                // An entry file X gets X.temp beside it in the same folder, so the move below
                // stays within one directory.
                File temp = new File(output.getPath() + ".temp");
                if (!temp.createNewFile()) {
                    AtlantisLogger.debug("Temp file already exists called {} for file {}, delaying save attempt.", config.getName(), data.getUniqueName());
                    Files.deleteIfExists(temp.toPath());
                    Atlantis.THREAD_POOL.schedule(() -> {
                        try { writeSpecific(config, data); } catch (InterruptedException ignored) { }
                    }, Settings.getSettings().getDuplicateSaveDelay(), TimeUnit.MILLISECONDS);
                    return;
                }
                // Creates an empty output only to log an entry's first save. The move with
                // REPLACE_EXISTING would otherwise create it too.
                if (output.createNewFile()) {
                    AtlantisLogger.info("Creating new instance of {} for file {}.", config.getName(), data.getUniqueName());
                }
                // If a competing attempt deleted the temp in the meantime, nothing is written. A
                // retry is scheduled and this attempt reports false.
                if (temp.exists()) {
                    String json = config.getGson().toJson(data);
                    try (FileOutputStream fs = new FileOutputStream(temp);
                         OutputStreamWriter ow = new OutputStreamWriter(fs, StandardCharsets.UTF_8);
                         BufferedWriter bw = new BufferedWriter(ow)) {
                        bw.write(json);
                    }
                    // The same check after writing: if the temp is missing, another attempt
                    // removed it, so this one retries later and reports false.
                    if (temp.exists()) {
                        // The output is replaced only by a fully written temp file, so a failed
                        // write or move leaves the previous data in place.
                        Files.move(temp.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        result.complete(true);
                    } else {
                        Atlantis.THREAD_POOL.schedule(() -> {
                            try { writeSpecific(config, data); } catch (InterruptedException ignored) { }
                        }, Settings.getSettings().getDuplicateSaveDelay(), TimeUnit.MILLISECONDS);
                        result.complete(false);
                    }
                } else {
                    Atlantis.THREAD_POOL.schedule(() -> {
                        try { writeSpecific(config, data); } catch (InterruptedException ignored) { }
                    }, Settings.getSettings().getDuplicateSaveDelay(), TimeUnit.MILLISECONDS);
                    result.complete(false);
                }
            } catch (Exception err) {
                // Failures here, including a failed move, complete false with no retry. A temp
                // file left behind sends the next save of this entry down the leftover-temp path.
                AtlantisLogger.error("Failed to save instance of {} for file {}.", config.getName(), data.getUniqueName());
                err.printStackTrace();
                result.complete(false);
            }
        });
        return result;
    }

    /**
     * For data configs it snapshots the known file names, clears the maps, reloads every entry
     * from disk through readAll, and then runs cleanFolder. For a single file it reads the text,
     * strips AON comments, parses it with Gson and stores the result in the container, completing
     * true only when a value was set.
     */
    @Override
    public <T extends Configuration> CompletableFuture<Boolean> read(Config<T> config, boolean skipNulls) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(false);
            return result;
        }

        if (config.getConfigurationContainer().isData()) {
            // Player data leaves the process count alone here. Other configs keep it raised until
            // cleanFolder has run.
            if (!config.getConfigurationContainer().isPlayerData()) {
                config.getProcessCount().incrementAndGet();
            }
            // Copied before clearAll empties the maps. With an empty snapshot, readAll saves
            // nothing back.
            Set<String> filenames = new HashSet<>(config.getFilenameDataMap().keySet());
            config.clearAll();
            Atlantis.THREAD_POOL.submit(() -> readAll(config, file, filenames).whenComplete((r, err) -> {
                // cleanFolder checks the files against the filename map that readAll refilled. Any
                // file with no key there is scheduled for the bin or an ".invalid" rename,
                // depending on the error bin setting.
                cleanFolder(config, file);
                AtlantisLogger.info("Successfully read " + config.getName() + ".");
                if (!config.getConfigurationContainer().isPlayerData()) {
                    config.getProcessCount().decrementAndGet();
                }
                // Completes true whatever readAll reported, since the handler ignores both r and
                // err.
                result.complete(true);
            }));
        } else {
            Atlantis.THREAD_POOL.submit(() -> {
                boolean written = false;
                // A local copy lets the migration below point the reader at jsonFile without
                // changing the field that later writes use.
                File file = this.file;
                try {
                    if (file.createNewFile()) {
                        AtlantisLogger.info("Creating new file for {}.", config.getName());
                        // A freshly created AON file is empty, so migrate from the old JSON file if present
                        if (this.config.isAON() && jsonFile.exists()){
                            file = jsonFile;
                        }
                    }
                    try (FileInputStream fs = new FileInputStream(file);
                         InputStreamReader ir = new InputStreamReader(fs, StandardCharsets.UTF_8);
                         BufferedReader br = new BufferedReader(ir)) {
                        String json = AonCommenter.uncomment(config, IOUtils.toString(br), config.getClasses().getConfigurationClass());
                        Configuration configuration = config.getGson().fromJson(json, config.getClasses().getConfigurationClass());
                        // With skipNulls, a null parse, such as from empty text, leaves the
                        // container unchanged and completes false. Without skipNulls, the null is
                        // stored.
                        if (configuration != null || !skipNulls) {
                            ((ConfigurationContainer) config.getConfigurationContainer()).set(config, configuration);
                            written = true;
                        }
                    }
                    AtlantisLogger.info("Successfully read {}.", config.getName());
                    config.remapLang();
                    result.complete(written);
                } catch (Exception err) {
                    AtlantisLogger.error("Failed to read {}!", config.getName());
                    err.printStackTrace();
                    // Renames the file that failed to load, which during migration may be the old
                    // JSON file. The next read then creates a new main file instead of failing on
                    // the same text.
                    markAsError(config, file);
                    result.complete(false);
                }
            });
        }
        return result;
    }

    /**
     * Walks dir recursively on the calling thread. It parses each regular file not ending in
     * ".invalid" and adds the entry to the config maps through putUnsafe. A file that fails to
     * parse is logged and left in place. The future is completed true whatever failed.
     */
    @Override
    public <T extends Configuration> CompletableFuture<Boolean> readAll(Config<T> config, File dir, Set<String> names) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(false);
            return result;
        }

        File[] children = dir.listFiles();
        if (children != null) {
            for (File file : children) {
                if (file != null) {
                    if (file.isFile() && !file.getName().endsWith(".invalid")) {
                        try {
                            // Checked again for each file, so a long scan stops reading once the
                            // server is gone.
                            if (isServerAlive()) {
                                try (FileInputStream fs = new FileInputStream(file);
                                     InputStreamReader ir = new InputStreamReader(fs, StandardCharsets.UTF_8);
                                     BufferedReader br = new BufferedReader(ir)) {
                                    T in = config.getGson().fromJson(br, config.getClasses().getConfigurationClass());
                                    config.putUnsafe(in , false);
                                    // An entry is saved again when names is non-empty and does not
                                    // hold the entry's unique name plus the extension. For
                                    // example, if names holds only a's file name, a file whose
                                    // entry is named b triggers a save of b at its own resolved
                                    // path.
                                    if (!names.isEmpty() && !names.contains(in.getUniqueName() + config.getDataFileExtension())) {
                                        writeSpecific(config, in);
                                    }
                                }
                            }
                        } catch (Exception err) {
                            AtlantisLogger.error("Failed to read {} for file {}!", config.getName(), file.getName());
                            err.printStackTrace();
                        }
                    } else if (file.isDirectory()) {
                        // Subdirectories use the same names snapshot. The recursion runs
                        // synchronously, so its future is already complete when it returns.
                        readAll(config, file, names);
                    }
                }
            }
        }
        result.complete(true);
        return result;
    }

    /**
     * Looks only in the root directory, for the UUID plus the data extension, and reads on the
     * calling thread. A parse failure renames the file to ".invalid". A missing file, a non-data
     * config or a failure each complete with null.
     */
    @Override
    public <T extends Configuration> CompletableFuture<T> readFromUUID(Config<T> config, UUID uuid) {
        CompletableFuture<T> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(null);
            return result;
        }

        if (config.getConfigurationContainer().isData()) {
            File file = new File(this.file, uuid.toString() + config.getDataFileExtension());
            if (file.exists() && !file.getName().endsWith(".invalid")) {
                try (FileInputStream fs = new FileInputStream(file);
                     InputStreamReader ir = new InputStreamReader(fs, StandardCharsets.UTF_8);
                     BufferedReader br = new BufferedReader(ir)) {
                    T in = config.getGson().fromJson(br, config.getClasses().getConfigurationClass());
                    config.putUnsafe(in, false);
                    result.complete(in);
                } catch (Exception err) {
                    AtlantisLogger.error("Failed to read {} for file {}!", config.getName(), file.getName());
                    markAsError(config, file);
                    err.printStackTrace();
                    result.complete(null);
                }
            } else {
                result.complete(null);
            }
        } else {
            result.complete(null);
        }
        return result;
    }

    /**
     * Like the UUID lookup but keyed by name and limited to named data. Here a failed parse is
     * logged, but the file is not renamed.
     */
    @Override
    public <T extends Configuration> CompletableFuture<T> readFromName(Config<T> config, String name) {
        CompletableFuture<T> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(null);
            return result;
        }

        if (config.getConfigurationContainer().isNamedData()) {
            File file = new File(this.file, name + config.getDataFileExtension());
            if (file.exists() && !file.getName().endsWith(".invalid")) {
                try (FileInputStream fs = new FileInputStream(file);
                     InputStreamReader ir = new InputStreamReader(fs, StandardCharsets.UTF_8);
                     BufferedReader br = new BufferedReader(ir)) {
                    T in = config.getGson().fromJson(br, config.getClasses().getConfigurationClass());
                    config.putUnsafe(in, false);
                    result.complete(in);
                } catch (Exception err) {
                    AtlantisLogger.error("Failed to read {} for file {}!", config.getName(), file.getName());
                    err.printStackTrace();
                    result.complete(null);
                }
            } else {
                result.complete(null);
            }
        } else {
            result.complete(null);
        }
        return result;
    }

    /**
     * Removes the entry from the UUID and filename maps, and for named data from the name map,
     * then passes its resolved file to deleteFile. The future carries whatever the UUID map held,
     * or null, and it completes before the file has been moved.
     */
    @Override
    public <T extends Configuration> CompletableFuture<T> delete(Config<T> config, T data) {
        CompletableFuture<T> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(null);
            return result;
        }

        Atlantis.THREAD_POOL.submit(() -> {
            try {
                T removed = config.getUUIDDataMap().remove(data.getUUID());
                config.getFilenameDataMap().remove(data.getUniqueName() + config.getDataFileExtension());
                if (data instanceof NamedData namedData) {
                    config.getNameDataMap().remove(namedData.getName());
                }
                deleteFile(config, resolveFile(config, data));
                result.complete(removed);
            } catch (Exception err) {
                AtlantisLogger.error("Failed to delete {} for file {}!", config.getName(), file.getName());
                err.printStackTrace();
                result.complete(null);
            }
        });
        return result;
    }

    @Override
    public <T extends Configuration> CompletableFuture<T> deleteFromUUID(Config<T> config, UUID uuid) {
        CompletableFuture<T> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(null);
            return result;
        }

        // Only a lookup that has already finished is used. A null, a pending future or a failed
        // get completes null without waiting.
        CompletableFuture<T> data = config.get(uuid);
        if (data != null && data.isDone()) {
            try {
                return delete(config, data.get());
            } catch (ExecutionException | InterruptedException ignored) { }
        }
        result.complete(null);
        return result;
    }

    @Override
    public <T extends Configuration> CompletableFuture<T> deleteFromName(Config<T> config, String name) {
        CompletableFuture<T> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(null);
            return result;
        }

        // This lookup returns the entry directly, so null means there is no such entry.
        T data = config.get(name);
        if (data != null) {
            return delete(config, data);
        }
        result.complete(null);
        return result;
    }

    /**
     * The cast is unchecked, so the caller must ask for the type that init received.
     */
    public <T extends Configuration> Config<T> getConfig() {
        //noinspection unchecked
        return (Config<T>) config;
    }

    /**
     * An empty directory places the entry directly under the root. Otherwise each "/"-separated
     * part becomes one nested folder, created if missing. For example, directory "x/y" and entry
     * "e" give root/x/y/e plus the data extension.
     */
    private <T extends Configuration> File resolveFile(Config<T> config, Configuration data) {
        String directory = data.getDirectory();
        if (directory.isEmpty()) {
            return new File(file, data.getUniqueName() + config.getDataFileExtension());
        } else {
            File file = this.file;
            for (String subdir : directory.split("/")) {
                file = new File(file, subdir);
                if (file.mkdir()) {
                    AtlantisLogger.info("Creating new directory {} for {}.", subdir, config.getName());
                }
            }
            return new File(file, data.getUniqueName() + config.getDataFileExtension());
        }
    }

    /**
     * Every regular file in the tree whose bare name is not a key of the filename map is either
     * moved to the bin or renamed ".invalid". Because the check uses bare names, the same name in
     * two subfolders counts as known in both. Tasks are staggered one delay apart, and each
     * subfolder starts again from one delay. Files already ending in ".invalid" are left alone.
     */
    private <T extends Configuration> void cleanFolder(Config<T> config, File dir) {
        if (!isServerAlive()) return;
        boolean useBin = Settings.getSettings().isUseErrorBin();
        long delay = Settings.getSettings().getDataSaveDelay();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.isFile() && !f.getName().endsWith(".invalid")) {
                    if (!config.getFilenameDataMap().containsKey(f.getName())) {
                        Atlantis.THREAD_POOL.schedule(() -> {
                            // The bin setting is read once, before the loop, so changing it while
                            // tasks are queued does not change what they do.
                            if (useBin ? moveToBin(config, f) : markAsError(config, f)) {
                                AtlantisLogger.debug("Deleted instance of {} {}.", config.getName(), f.getName());
                            } else {
                                AtlantisLogger.error("Failed to delete instance of {} {}!", config.getName(), f.getName());
                            }
                        }, delay);
                        delay += Settings.getSettings().getDataSaveDelay();
                    }
                } else if (f.isDirectory()) {
                    cleanFolder(config, f);
                }
            }
        }
    }

    /**
     * Only an existing regular file is moved, and a missing path is ignored. Deletions always go
     * to the bin, whatever the error bin setting says.
     */
    private <T extends Configuration> void deleteFile(Config<T> config, File file) {
        if (!isServerAlive()) return;
        if (file.isFile()) {
            Atlantis.THREAD_POOL.submit(() -> {
                if (moveToBin(config, file)) {
                    AtlantisLogger.debug("Deleted instance of {} {}.", config.getName(), file.getName());
                } else {
                    AtlantisLogger.error("Failed to delete instance of {} {}!", config.getName(), file.getName());
                }
            });
        }
    }

    /**
     * Picks the first free name: name.invalid, then "name (1).invalid", "name (2).invalid" and so
     * on, so earlier broken copies are kept. The renamed file is skipped by every reader here.
     * Returns the result of renameTo.
     */
    private <T extends Configuration> boolean markAsError(Config<T> config, File file) {
        int i = 1;
        File parent = file.getParentFile();
        File dest = new File(parent, file.getName() + ".invalid");
        while (dest.exists()) {
            dest = new File(parent, file.getName() + " (" + (i++) + ").invalid");
        }
        return file.renameTo(dest);
    }

    /**
     * Tries name_owner_key.backup in the bin, and on a clash name_owner_key(1).backup, (2) and so
     * on. Returns whether renameTo succeeded.
     */
    private <T extends Configuration> boolean moveToBin(Config<T> config, File file) {
        if (!ERROR_BIN.exists()) {
            //noinspection ResultOfMethodCallIgnored
            ERROR_BIN.mkdirs();
        }
        int i = 1;
        File dest = new File(ERROR_BIN, file.getName() + "_" + config.getOwner() + "_" + config.getKey() + ".backup");
        while (dest.exists()) {
            dest = new File(ERROR_BIN, file.getName() + "_" + config.getOwner() + "_" + config.getKey() + "(" + (i++) + ").backup");
        }
        return file.renameTo(dest);
    }
}
