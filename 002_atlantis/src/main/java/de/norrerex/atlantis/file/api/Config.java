/*
 * Loads, caches and saves one mod's configuration or data set as Gson JSON. If the held
 * configuration is an IData, the path is a folder of per-entry JSON files, read into maps keyed by
 * UUID, filename and name. Otherwise the path is one JSON file whose parsed object replaces the
 * container's content. processCount counts running scans and pending writes, and runTask holds
 * callers back until it returns to zero. Reads, writes, puts and deletes return early once the
 * server has stopped, and Lang-annotated configurations get their String fields turned into
 * colored components for format.
 */
package de.norrerex.atlantis.file.api;

import com.google.gson.Gson;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.Logger;
import de.norrerex.atlantis.util.TextFormatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class Config {

    private final Gson gson;
    private final File file;
    private final String owner;
    private final String key;
    private final Class<? extends IConfiguration> clazz;
    private final ConfigurationContainer cc = new ConfigurationContainer();
    /**
     * Primary store. getAll hands out a live view of its values, and its keys come from
     * AquaConfig.copyUUID.
     */
    private final ConcurrentHashMap<UUID, IData> uuidDataMap = new ConcurrentHashMap<>();
    /**
     * Holds only INamedData entries, so a later entry with the same name takes over the mapping.
     */
    private final ConcurrentHashMap<String, INamedData> nameDataMap = new ConcurrentHashMap<>();
    /**
     * Keyed by filename plus ".json". cleanFolder treats any file whose bare name is missing here
     * as stale.
     */
    private final ConcurrentHashMap<String, IData> filenameDataMap = new ConcurrentHashMap<>();
    /**
     * Names of files that failed to parse; cleanFolder leaves these on disk.
     */
    private final HashSet<String> unreadableFiles = new HashSet<>();
    private final boolean lang;
    private final HashMap<String, StringTextComponent> langMap = new HashMap<>();
    /**
     * Incremented before a scan or scheduled write is handed to the pool and decremented when it
     * finishes; isBusy is true while it is above zero.
     */
    private final AtomicInteger processCount = new AtomicInteger(0);
    /**
     * Guarded by synchronizing on itself. It holds tasks that wait for processCount to reach zero.
     */
    private final ArrayList<Consumer<Collection<? extends IData>>> scheduledTasks = new ArrayList<>();

    public Config(String modID, String key, String path, Gson gson, IConfiguration configuration, Class<? extends IConfiguration> clazz) {
        this.owner = modID;
        this.gson = gson;
        this.key = key;
        // A path with a dot is one file, for example "settings.json", created if missing; a path
        // without one, for example "homes", is a folder.
        if (path.contains(".")) {
            this.file = new File(AquaConfig.getDir(modID), path);
            try {
                this.file.createNewFile();
            } catch (Exception e) {
                Logger.error("Failed to create "+owner+":"+clazz.getSimpleName()+".");
                e.printStackTrace();
            }
        } else {
            this.file = new File(AquaConfig.getDir(modID)+File.separator+path);
            this.file.mkdir();
        }
        // The initial configuration's type decides isData and isPlayerData, and with them whether
        // read and write treat the path as a folder or a single file.
        this.cc.set(configuration);
        this.clazz = clazz;
        this.lang = clazz.isAnnotationPresent(Lang.class);
    }

    /**
     * Creates each level of a nested directory in turn, so "a/b" yields
     * <folder>/a/b/<filename>.json; writes and removes call it, so both can create folders.
     */
    public File resolveFile(IData data) {
        String directory = data.getDirectory();
        if (directory.isEmpty()) {
            return new File(this.file, data.getFilename()+".json");
        }
        File file = this.file;
        for (String subdir : directory.split("/")) {
            file = new File(file, subdir);
            file.mkdir();
        }
        return new File(file, data.getFilename()+".json");
    }

    /**
     * The key ignores getDirectory, so entries in different subfolders are told apart only by
     * filename.
     */
    public String getFilename(IData data) {
        return data.getFilename() + ".json";
    }

    /*
     ----------------------------------------
               Data Management
     ----------------------------------------
     */

    public boolean isData() {
        return this.cc.isData();
    }

    public boolean isPlayerData() {
        return this.cc.isPlayerData();
    }

    public boolean isBusy() {
        return this.processCount.get() > 0;
    }

    /**
     * A deferred Runnable is wrapped as a consumer so that it joins the same batch; when not busy
     * it runs now on the calling thread.
     */
    public void runTask(Runnable task) {
        if (this.isBusy()) this.runTask((Consumer<Collection<? extends IData>>) all -> task.run());
        else task.run();
    }

    /**
     * Only the first waiting task starts a poller, which retries every scheduled-task delay; later
     * tasks join its list and run in the same batch. The batch is taken out under the lock, so a
     * task queued while it runs starts the next poller.
     */
    public void runTask(Consumer<Collection<? extends IData>> task) {
        if (this.isBusy()) {
            synchronized (this.scheduledTasks) {
                if (this.scheduledTasks.isEmpty()) {
                    this.scheduledTasks.add(task);
                    // The poller returns false while a scan or write is still counted, and true
                    // once it has run the batch.
                    Atlantis.THREAD_POOL.repeatUntilComplete(() -> {
                        if (this.isBusy()) {
                            return false;
                        }
                        // This is the live values view rather than a snapshot, so a task sees puts
                        // made after it was queued.
                        Collection<? extends IData> all = this.getAll();
                        List<Consumer<Collection<? extends IData>>> tasks;
                        synchronized (this.scheduledTasks) {
                            tasks = new ArrayList<>(this.scheduledTasks);
                            this.scheduledTasks.clear();
                        }
                        for (Consumer<Collection<? extends IData>> scheduledTask : tasks) {
                            scheduledTask.accept(all);
                        }
                        return true;
                    }, AquaAPIData.getScheduledTaskDelay());
                } else {
                    this.scheduledTasks.add(task);
                }
            }
        } else {
            // When nothing is counted, the task runs immediately on the calling thread.
            task.accept(this.getAll());
        }
    }

    private void clearAll() {
        this.uuidDataMap.clear();
        this.nameDataMap.clear();
        this.filenameDataMap.clear();
        // unreadableFiles is cleared as well, so a new scan tries previously failing files again.
        this.unreadableFiles.clear();
    }

    public IConfiguration get() {
        return this.cc.get();
    }

    /**
     * On a cache miss, player data falls back to <uuid>.json on disk, which also caches it; other
     * data returns null.
     */
    public IData get(UUID uuid) {
        IData data = this.uuidDataMap.get(uuid);
        if (data == null) {
            if (this.cc.isPlayerData()) {
                data = this.readPlayerData(uuid);
            }
        }
        return data;
    }

    public <T extends IData> Collection<T> getAll() {
        // Unchecked cast: the caller picks T, and a mismatch only fails when an element is used.
        return (Collection<T>) uuidDataMap.values();
    }

    public INamedData get(String name) {
        return this.nameDataMap.get(name);
    }

    /**
     * Cache only, with no disk fallback, unlike get(UUID).
     */
    public IPlayerData get(ServerPlayerEntity player) {
        return (IPlayerData) this.uuidDataMap.get(player.getUniqueID());
    }

    private void putInternal(IData data, boolean force) {
        if (!this.isServerAlive()) {
            return;
        }
        UUID uuid = AquaConfig.copyUUID(data.getUUID());
        // Reads pass force=false so the first entry per UUID stays, and put passes true to replace
        // it; the filename and name maps change only together with the UUID map.
        if (force || !this.uuidDataMap.containsKey(uuid)) {
            this.uuidDataMap.put(uuid, data);
            this.filenameDataMap.put(this.getFilename(data), data);
            if (data instanceof INamedData) {
                INamedData namedData = (INamedData) data;
                this.nameDataMap.put(namedData.getName(), namedData);
            }
        }
    }

    public boolean put(IData data) {
        // Requires an exact class match, so a subclass of clazz is rejected with false.
        if (data.getClass().equals(this.clazz)) {
            this.putInternal(data, true);
            return true;
        }
        return false;
    }

    private IData removeInternal(IData data) {
        if (!this.isServerAlive()) {
            return null;
        }
        // Returns null when the UUID was not cached; callers then skip deleting the file.
        IData removed = this.uuidDataMap.remove(data.getUUID());
        this.filenameDataMap.remove(this.getFilename(data));
        if (data instanceof INamedData) {
            INamedData namedData = (INamedData) data;
            this.nameDataMap.remove(namedData.getName());
        }
        return removed;
    }

    public boolean remove(UUID uuid) {
        // For player data this may load the entry from disk just to delete it.
        IData data = this.get(uuid);
        if (data != null) {
            IData removed = this.removeInternal(data);
            if (removed != null) {
                this.deleteFile(this.resolveFile(data));
                return true;
            }
        }
        return false;
    }

    public boolean remove(String name) {
        IData data = this.get(name);
        if (data != null) {
            IData removed = this.removeInternal(data);
            if (removed != null) {
                this.deleteFile(this.resolveFile(data));
                return true;
            }
        }
        return false;
    }

    /*
     ----------------------------------------
                       Read
     ----------------------------------------
     */

    public void read() {
        this.read(false);
    }

    public boolean read(boolean skipNull) {
        if (!this.isServerAlive()) {
            return false;
        }
        boolean written = false;
        if (this.cc.isData()) {
            // The snapshot is taken before clearAll because read0 compares each parsed entry
            // against the filenames known before this reload; it is empty on the first read, so
            // nothing is rewritten then.
            HashSet<String> filenames = new HashSet<>(this.filenameDataMap.keySet());
            clearAll();
            // Raised before the task is handed to the pool, so isBusy is true until the scan ends.
            this.processCount.incrementAndGet();
            Runnable runnable = () -> {
                read0(filenames, this.file);
                this.cleanFolder(this.file);
                Logger.info("Successfully read " + this.owner + ":" + this.clazz.getSimpleName() + ".");
                this.processCount.decrementAndGet();
            };
            // When run async, read returns before the scan ends and the maps stay empty meanwhile;
            // runTask callers wait on processCount.
            if (AquaAPIData.isAsync()) {
                Atlantis.THREAD_POOL.submit(runnable);
            } else {
                runnable.run();
            }
            // This reports true once the scan has started, whatever the individual files contain.
            written = true;
        } else {
            try {
                this.file.createNewFile();
                FileInputStream fileInputStream = new FileInputStream(this.file);
                BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8));
                // Gson yields null for an empty file; skipNull then keeps the current
                // configuration, otherwise the container is set to null.
                IConfiguration configuration = gson.fromJson(br, this.clazz);
                if (configuration != null || !skipNull) {
                    this.cc.set(configuration);
                    written = true;
                }
                br.close();
                Logger.info("Successfully read " + this.owner + ":" + this.clazz.getSimpleName() + ".");
            } catch (Exception e) {
                Logger.error("Failed to read " + this.owner + ":" + this.clazz.getSimpleName() + ".");
                e.printStackTrace();
            }
        }
        return written;
    }

    /**
     * Walks subfolders recursively and parses every file as clazz. A file that fails to parse is
     * logged, skipped and kept on disk. When two files share a UUID, the first one read wins.
     */
    public void read0(HashSet<String> filenames, File file) {
        File[] dir = file.listFiles();
        if (dir != null) {
            for (File f : dir) {
                if (f != null) {
                    if (f.isFile()) {
                        try {
                            // Checked per file so that a scan still running at shutdown stops
                            // reading the remaining files.
                            if (this.isServerAlive()) {
                                FileInputStream fileInputStream = new FileInputStream(f);
                                BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8));
                                IData in = (IData) gson.fromJson(br, this.clazz);
                                br.close();
                                // An empty file parses to null and throws here, so it also ends up
                                // in unreadableFiles.
                                this.putInternal(in, false);
                                // Example: the snapshot holds a.json and the file old.json parses
                                // to filename new, so new.json is written; cleanFolder then
                                // schedules old.json for deletion because only new.json is in
                                // filenameDataMap.
                                if (!filenames.isEmpty() && !filenames.contains(in.getFilename()+".json")) {
                                    this.write(in);
                                }
                            }
                        } catch (Exception e) {
                            this.unreadableFiles.add(f.getName());
                            Logger.error("Failed to read " + this.owner + ":" + this.clazz.getSimpleName() + " for file " + f.getName() + ".");
                            e.printStackTrace();
                        }
                    } else if (f.isDirectory()) {
                        this.read0(filenames, f);
                    }
                }
            }
        }
    }

    public IPlayerData readPlayerData(UUID uuid) {
        if (!this.isServerAlive()) {
            return null;
        }
        if (this.cc.isPlayerData()) {
            // Looks only at top-level <uuid>.json, ignoring getDirectory and any overridden
            // getFilename.
            File file = new File(this.file, uuid.toString()+".json");
            if (file.exists()) {
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8));
                    IPlayerData in = (IPlayerData) gson.fromJson(br, this.clazz);
                    br.close();
                    // With force=false an entry cached meanwhile stays in the map, even though the
                    // freshly parsed object is returned.
                    this.putInternal(in, false);
                    return in;
                } catch (Exception e) {
                    Logger.error("Failed to read " + this.owner + ":" + this.clazz.getSimpleName() + " for file " + file.getName() + ".");
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /*
     ----------------------------------------
                        Lang
     ----------------------------------------
     */

    public boolean isLang() {
        return this.lang;
    }

    /**
     * Reflects the current configuration, so it must run after each read for format to show new
     * values.
     */
    public void remapLang() {
        if (this.lang) {
            this.langMap.clear();
            // Only fields declared directly on the runtime class are read; a field that can't be
            // read is logged and skipped.
            for (Field field : this.cc.get().getClass().getDeclaredFields()) {
                if (field.getType() == String.class) {
                    try {
                        this.langMap.put(field.getName(), TextFormatter.colorize((String) field.get(this.cc.get())));
                    } catch (Exception e) {
                        Logger.error("Failed to map lang on " + this.owner + ":" + this.clazz.getSimpleName() + ".");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public StringTextComponent format(String key, Object... args) {
        // An unknown key has no entry, and the call fails at getSiblings.
        StringTextComponent string = this.langMap.get(key);
        StringTextComponent recombined = new StringTextComponent("");
        // Only sibling components are rebuilt, each keeping its own style.
        for (ITextComponent component : string.getSiblings()) {
            String text = component.getString();
            // Replacing from the highest index down keeps "%10" intact: with ten args, "%10"
            // becomes args[9] first, whereas ascending order would turn it into args[0] followed
            // by "0".
            for (int i = args.length; i > 0; --i) {
                text = text.replace("%"+i, String.valueOf(args[i - 1]));
            }
            recombined.appendSibling(new StringTextComponent(text).setStyle(component.getStyle()));
        }
        return recombined;
    }

    /*
     ----------------------------------------
                       Write
     ----------------------------------------
     */

    public void write() {
        this.write(null);
    }

    public void write(IData specific) {
        if (!this.isServerAlive()) {
            return;
        }
        if (specific == null) {
            if (this.cc.isData()) {
                // Writes are staggered by one delay each, at d, 2d, 3d and so on, and each is
                // counted before scheduling so isBusy stays true until the last write ends.
                long delay = AquaAPIData.getDataSaveDelay();
                for (IData out : this.uuidDataMap.values()) {
                    if (out != null) {
                        this.processCount.incrementAndGet();
                        Atlantis.THREAD_POOL.schedule(() -> {
                            String name = out.getFilename();
                            this.writeObject(this.file, out, name);
                            this.processCount.decrementAndGet();
                        }, delay);
                        delay += AquaAPIData.getDataSaveDelay();
                    }
                }
                // This is logged once the writes are scheduled, before any file is written.
                Logger.info("Successfully saved " + this.owner + ":" + this.clazz.getSimpleName() + ".");
            } else {
                try {
                    // FileOutputStream truncates the existing file before the new JSON is written.
                    this.file.createNewFile();
                    String json = this.gson.toJson(this.cc.get());
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.file), StandardCharsets.UTF_8));
                    writer.write(json);
                    writer.close();
                    Logger.info("Successfully saved " + this.owner + ":" + this.clazz.getSimpleName() + ".");
                } catch (Exception e) {
                    Logger.error("Failed to save " + this.owner + ":" + this.clazz.getSimpleName() + ".");
                    e.printStackTrace();
                }
            }
        } else if (specific.getClass().equals(this.clazz)) {
            this.writeObject(this.file, specific, specific.getFilename());
        }
    }

    private void writeObject(File file, IData object, String name) {
        if (!this.isServerAlive()) {
            return;
        }
        try {
            // The path comes from resolveFile, so subfolders are created as needed; name appears
            // only in the error message.
            File output = this.resolveFile(object);
            output.createNewFile();
            String json = this.gson.toJson(object);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), StandardCharsets.UTF_8));
            writer.write(json);
            writer.close();
        } catch (Exception e) {
            Logger.error("Failed to save instance of " + this.owner + ":" + this.clazz.getSimpleName() + " for file " + name + ".");
            e.printStackTrace();
        }
    }

    /*
     ----------------------------------------
                     W/ Delete
     ----------------------------------------
     */

    private void cleanFolder(File file) {
        if (!this.isServerAlive()) {
            return;
        }
        // Deletions are staggered like writes, and each recursive call starts again at one delay
        // for its own folder.
        long delay = AquaAPIData.getDataSaveDelay();
        File[] dir = file.listFiles();
        if (dir != null) {
            for (File f : dir) {
                if (f.isFile()) {
                    // Matches by bare file name only, across all subfolders. Deletions scheduled
                    // here aren't counted in processCount.
                    if (!this.filenameDataMap.containsKey(f.getName()) && !this.unreadableFiles.contains(f.getName())) {
                        Atlantis.THREAD_POOL.schedule(() -> {
                            if (f.delete()) {
                                Logger.debug("Deleted instance of " + this.owner + ":" + this.clazz.getSimpleName() + " " + f.getName().replace(".json", "") + ".");
                            } else {
                                Logger.error("Failed to delete instance of " + this.owner + ":" + this.clazz.getSimpleName() + " " + f.getName().replace(".json", "") + ".");
                            }
                        }, delay);
                        delay += AquaAPIData.getDataSaveDelay();
                    }
                } else if (f.isDirectory()) {
                    this.cleanFolder(f);
                }
            }
        }
    }

    private void deleteFile(File file) {
        if (!this.isServerAlive()) {
            return;
        }
        // Does nothing if the path is not an existing regular file. Otherwise the deletion runs on
        // the pool without a delay.
        if (file.isFile()) {
            Atlantis.THREAD_POOL.submit(() -> {
                if (file.delete()) {
                    Logger.debug("Deleted instance of " + this.owner + ":" + this.clazz.getSimpleName() + " " + file.getName().replace(".json", "") + ".");
                } else {
                    Logger.error("Failed to delete instance of " + this.owner + ":" + this.clazz.getSimpleName() + " " + file.getName().replace(".json", "") + ".");
                }
            });
        }
    }

    /*
     ----------------------------------------
                       Misc
     ----------------------------------------
     */

    public boolean isServerAlive() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // A null server, as before one exists, counts as alive, so calls made then still go
        // through.
        return server == null || (server.isServerRunning() && !server.isServerStopped());
    }
}
