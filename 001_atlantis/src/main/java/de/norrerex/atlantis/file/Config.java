/*
 * Ties one configuration entry, named owner:key, to a Storage backend and keeps in-memory indexes
 * of its data instances. The main configuration object lives in a ConfigurationContainer. Data
 * instances are indexed four ways: an insertion-ordered set and maps by UUID, name and filename.
 * Storage does the reading, writing and deleting. Each public read, write and remove posts a
 * ConfigEvent when its future completes, and removes also drop the entry from the indexes. init
 * must run before storage is used. runTask holds work back while the process counter is above
 * zero. Deferred player-data writes wait in filesToSave until asyncSave runs them.
 */
package de.norrerex.atlantis.file;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.auto.LoadOrder;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.datatypes.Data;
import de.norrerex.atlantis.file.datatypes.NamedData;
import de.norrerex.atlantis.file.datatypes.PlayerData;
import de.norrerex.atlantis.file.storage.Storage;
import de.norrerex.atlantis.meta.ConfigEvent;
import de.norrerex.atlantis.playerdata.UUIDNameCache;
import de.norrerex.atlantis.util.text.Text;
import de.norrerex.atlantis.util.text.TextUtils;

import java.io.InvalidClassException;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.world.entity.player.Player;

public class Config<T extends Configuration> {

    private final AtlantisConfig parent;
    private final ClassHolder<T> classes;
    private final Gson gson;
    private final Storage storage;
    private final String owner, key;
    private final ConfigurationContainer<T> cc = new ConfigurationContainer<>();
    /**
     * A plain linked set that keeps insertion order, while the three maps below are concurrent
     * maps.
     */
    private final Set<T> dataSet = Sets.newLinkedHashSet();
    private final Map<UUID, T> uuidDataMap = Maps.newConcurrentMap();
    private final Map<String, T> nameDataMap = Maps.newConcurrentMap();
    private final Map<String, T> filenameDataMap = Maps.newConcurrentMap();
    private final boolean forceLoad, lang;
    /**
     * Filled by remapLang from lowercased field names, and read by format.
     */
    private final Map<String, Text> langMap = Maps.newHashMap();
    private final boolean aon;
    private final LoadOrder order;
    private final AtomicInteger processCount = new AtomicInteger(0);
    /**
     * Always accessed while holding its own monitor inside runTask.
     */
    private final List<Consumer<Collection<T>>> scheduledTasks = Lists.newArrayList();
    /**
     * UUIDs of player data whose write was deferred by write(specific, false); asyncSave and
     * markSaved take them out.
     */
    private final Set<UUID> filesToSave = Sets.newConcurrentHashSet();
    /**
     * A listener that returns true blocks the put that triggered it, both in putUnsafe and in
     * ConfigurationContainer.set.
     */
    private final List<Function<T, Boolean>> putListeners = Lists.newArrayList();

    public Config(AtlantisConfig parent, String modID, String key, Gson gson, T configuration, Class<T> clazz, Storage storage, boolean forceLoad, boolean lang, boolean aon, LoadOrder order) {
        this.parent = parent;
        this.owner = modID;
        this.gson = gson;
        this.key = key;
        // Field initializers have already run, so putListeners is empty here, onPut returns false,
        // and the given configuration is always stored.
        this.cc.set(this, configuration);
        this.classes = new ClassHolder<>(this.owner, clazz);
        this.forceLoad = forceLoad;
        this.lang = lang;
        this.storage = storage;
        this.aon = aon;
        this.order = order;
    }

    /**
     * Hands the storage the current configuration and the class holder; the checked exceptions
     * come from the storage's setup.
     */
    protected void init(String path) throws SQLException, InvalidClassException, NoSuchFieldException {
        this.storage.init(this, this.owner, this.key, path, this.gson, this.cc.get(), this.classes);
    }

    public ConfigurationContainer<T> getConfigurationContainer() {
        return this.cc;
    }

    public Map<UUID, T> getUUIDDataMap() {
        return this.uuidDataMap;
    }

    public Map<String, T> getFilenameDataMap() {
        return this.filenameDataMap;
    }

    public String getDataFileExtension() {
        return this.aon ? FileExtensions.AON : FileExtensions.JSON;
    }

    public boolean isAON() {
        return this.aon;
    }

    public LoadOrder getOrder() {
        return this.order;
    }

    public Map<String, T> getNameDataMap() {
        return this.nameDataMap;
    }

    public AtomicInteger getProcessCount() {
        return this.processCount;
    }

    public String getKey() {
        return this.key;
    }

    public AtlantisConfig getParent() {
        return this.parent;
    }

    public String getOwner() {
        return this.owner;
    }

    /**
     * For example, owner "mymod" and key "players" give "mymod:players", the name used in log
     * lines and error messages.
     */
    public String getName() {
        return this.owner + ":" + this.key;
    }

    public Gson getGson() {
        return this.gson;
    }

    /**
     * The unique name plus the AON or JSON extension picked by the aon flag; this is the key of
     * filenameDataMap.
     */
    public String getFilename(Data data) {
        return data.getUniqueName() + this.getDataFileExtension();
    }

    public Storage getStorage() {
        return this.storage;
    }

    /**
     * These checks look at the instance held in the container, not at the registered class.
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
     * Runs at once when processCount is zero. Otherwise the task is queued. Only the first queued
     * task starts the polling job, which retries every scheduled-task delay until processCount is
     * zero. It then takes the whole queue out and runs it in order against the same getAll set; a
     * task queued while it runs starts the next polling job.
     */
    public void runTask(Runnable task) {
        // The cast selects the Consumer overload instead of recursing into this one; the wrapped
        // task ignores the collection it is given.
        if (this.isBusy()) this.runTask((Consumer<Collection<T>>) (all) -> task.run());
        else task.run();
    }

    private void addScheduledTask(Consumer<Collection<T>> consumer) {
        this.scheduledTasks.add(consumer);
    }

    public void addPutListener(Function<T, Boolean> listener) {
        this.putListeners.add(listener);
    }

    /**
     * The |= operator does not short-circuit, so every listener runs. For example, listeners
     * returning false, true and false all run, and the result is true.
     */
    public boolean onPut(T data) {
        boolean result = false;
        for (Function<T, Boolean> putListener : this.putListeners) {
            result |= putListener.apply(data);
        }
        return result;
    }

    public void runTask(Consumer<Collection<T>> task) {
        if (this.isBusy()) {
            synchronized (this.scheduledTasks) {
                if (this.scheduledTasks.isEmpty()) {
                    this.addScheduledTask(task);
                    Atlantis.THREAD_POOL.repeatUntilComplete(() -> {
                        if (this.isBusy()) return false;
                        // This is the live dataSet, not a copy, taken before the queue is drained.
                        Collection<T> all = this.getAll();
                        List<Consumer<Collection<T>>> tasks;
                        synchronized (this.scheduledTasks) {
                            // Copying under the lock and running the batch outside it lets other
                            // threads queue tasks without waiting for the batch to finish.
                            tasks = Lists.newArrayList(this.scheduledTasks);
                            this.scheduledTasks.clear();
                        }
                        for (Consumer<Collection<T>> scheduledTask : tasks) {
                            scheduledTask.accept(all);
                        }
                        // Returning true ends the repetition; the false above makes it try again
                        // after the delay.
                        return true;
                    }, Settings.getSettings().getScheduledTaskDelay());
                } else {
                    this.addScheduledTask(task);
                }
            }
        } else {
            // When nothing is in progress, the task runs on the caller's thread with the live set.
            task.accept(this.getAll());
        }
    }

    /**
     * Only the four indexes are cleared; the main configuration and the filesToSave queue are
     * kept.
     */
    public void clearAll() {
        this.dataSet.clear();
        this.uuidDataMap.clear();
        this.nameDataMap.clear();
        this.filenameDataMap.clear();
    }

    public T get() {
        return this.cc.get();
    }

    public ClassHolder<T> getClasses() {
        return this.classes;
    }

    /**
     * A null UUID completes with null. On a cache miss, storage is read only for player data;
     * other kinds complete with null.
     */
    public CompletableFuture<T> get(UUID uuid) {
        if (uuid == null) {
            return CompletableFuture.completedFuture(null);
        }
        T data = this.uuidDataMap.get(uuid);
        if (data == null && this.cc.isPlayerData()) {
            return this.readPlayerData(uuid);
        }
        return CompletableFuture.completedFuture(data);
    }

    /**
     * Returns the backing set itself, so callers see later puts and invalidations.
     */
    public Set<T> getAll() {
        return this.dataSet;
    }

    public T get(String name) {
        return this.nameDataMap.get(name);
    }

    /**
     * Looks in the same map as get(UUID), but a miss just returns null without reading storage.
     */
    public T get(Player player) {
        return this.uuidDataMap.get(player.m_20148_());
    }

    public void putUnsafe(T data, boolean force) {
        Data cast = (Data) data;
        UUID uuid = AtlantisConfig.copyUUID(cast.getUUID());
        // This parses as (!force && present) || onPut. When force is false and the UUID is already
        // indexed, the method returns before any listener runs. Otherwise every listener runs, and
        // any true return cancels the put.
        if (!force && this.uuidDataMap.containsKey(uuid) || this.onPut(data)) return;
        // Removing first moves an existing equal entry to the end of the insertion order and
        // replaces it with this instance; a plain add would keep both the old position and the old
        // object.
        this.dataSet.remove(data);
        this.dataSet.add(data);
        this.uuidDataMap.put(uuid, data);
        this.filenameDataMap.put(this.getFilename(cast), data);
        // Only the current name is indexed here; renames go through updateName, which drops the
        // old keys.
        if (data instanceof NamedData namedData) {
            String name = namedData.getName();
            this.nameDataMap.put(name, data);
            if (data instanceof PlayerData playerData) {
                // The name cache is skipped for the Util.f_137441_ UUID and for empty names. A stored
                // name only fills a UUID the cache doesn't know yet, as a login sets the current one.
                if (!playerData.getUUID().equals(Util.f_137441_) && !name.isEmpty() && UUIDNameCache.get(playerData.getUUID()).isEmpty()) {
                    UUIDNameCache.add(name, playerData.getUUID());
                }
            }
        }
    }

    /**
     * Takes the instance out of all four indexes, using its current UUID, filename and name; null
     * is ignored.
     */
    public void invalidate(T data) {
        if (data != null) {
            Data cast = (Data) data;
            UUID uuid = AtlantisConfig.copyUUID(cast.getUUID());
            this.dataSet.remove(data);
            this.uuidDataMap.remove(uuid);
            this.filenameDataMap.remove(this.getFilename(cast));
            if (data instanceof NamedData) {
                this.nameDataMap.remove(((NamedData) data).getName());
            }
        }
    }

    public void invalidate(Player player) {
        if (player != null) {
            UUID uuid = AtlantisConfig.copyUUID(player.m_20148_());
            // The set entry is found through the value removed from the UUID map; when there is
            // none, removing null from the set changes nothing.
            this.dataSet.remove(this.uuidDataMap.remove(uuid));
            this.filenameDataMap.remove(uuid + this.getDataFileExtension());
            this.nameDataMap.remove(player.m_7755_().getString());
        }
    }

    /**
     * The caller passes the name and filename from before the rename; instances that are not
     * NamedData are left alone.
     */
    public void updateName(T data, String oldName, String oldFilename) {
        if (data instanceof NamedData namedData) {
            this.nameDataMap.remove(oldName);
            this.nameDataMap.put(namedData.getName(), data);
            this.filenameDataMap.remove(oldFilename);
            this.filenameDataMap.put(this.getFilename(namedData), data);
        }
    }

    public boolean put(T data) {
        // Needs an exact class match, so subclasses are rejected. When the config has no data
        // class, equals(null) is false and nothing is stored. True only means the class matched,
        // because a listener veto inside putUnsafe is not reported.
        if (data.getClass().equals(this.classes.getDataClass().orElse(null))) {
            this.putUnsafe(data, true);
            return true;
        }
        return false;
    }

    public CompletableFuture<T> remove(UUID uuid) {
        // whenComplete also runs on failure, where data is null. The event goes out before the
        // indexes are cleared, so listeners can still find the entry; invalidate ignores null.
        return this.storage.deleteFromUUID(this, uuid).whenComplete((data, err) -> {
            Atlantis.EVENT_BUS.post(new ConfigEvent.Delete<>(this, data));
            this.invalidate(data);
        });
    }

    public CompletableFuture<T> remove(Player player) {
        return this.storage.deleteFromPlayer(this, player).whenComplete((data, err) -> {
            Atlantis.EVENT_BUS.post(new ConfigEvent.Delete<>(this, data));
            this.invalidate(data);
        });
    }

    public CompletableFuture<T> remove(String name) {
        return this.storage.deleteFromName(this, name).whenComplete((data, err) -> {
            Atlantis.EVENT_BUS.post(new ConfigEvent.Delete<>(this, data));
            this.invalidate(data);
        });
    }

    public CompletableFuture<Boolean> read() {
        return this.read(false);
    }

    public CompletableFuture<Boolean> read(boolean skipNulls) {
        // The event carries the main configuration, not the boolean result, and is posted even
        // when the read fails.
        return this.storage.read(this, skipNulls).whenComplete((data, err) -> Atlantis.EVENT_BUS.post(new ConfigEvent.Read<>(this, this.cc.get())));
    }

    /**
     * The event carries the loaded instance, or null when nothing was found or the read failed.
     */
    public CompletableFuture<T> readPlayerData(UUID uuid) {
        return this.storage.readFromUUID(this, uuid).whenComplete((data, err) -> Atlantis.EVENT_BUS.post(new ConfigEvent.Read<>(this, data)));
    }

    public CompletableFuture<T> readPlayerData(Player player) {
        return this.storage.readFromPlayer(this, player).whenComplete((data, err) -> Atlantis.EVENT_BUS.post(new ConfigEvent.Read<>(this, data)));
    }

    public CompletableFuture<T> readNamedData(String name) {
        return this.storage.readFromName(this, name).whenComplete((data, err) -> Atlantis.EVENT_BUS.post(new ConfigEvent.Read<>(this, data)));
    }

    public CompletableFuture<Boolean> write() {
        return this.write(null);
    }

    public CompletableFuture<Boolean> write(T specific) {
        return this.write(specific, false);
    }

    /**
     * A null argument writes the whole config. Otherwise the instance must be exactly the
     * registered class. Player data that is not immediate is only queued in filesToSave and
     * reported as true at once. Any other instance is written now. A class mismatch or an
     * InterruptedException from writeSpecific gives false.
     */
    public CompletableFuture<Boolean> write(T specific, boolean immediate) {
        if (specific == null) {
            return this.storage.write(this).whenComplete((b, err) -> Atlantis.EVENT_BUS.post(new ConfigEvent.Write<>(this, this.cc.get())));
        }
        if (specific.getClass().equals(this.classes.getConfigurationClass())) {
            try {
                if (this.isPlayerData() && !immediate) {
                    this.filesToSave.add(specific.getUUID());
                    return CompletableFuture.completedFuture(true);
                } else {
                    return this.storage.writeSpecific(this, specific).whenComplete((b, err) -> Atlantis.EVENT_BUS.post(new ConfigEvent.Write<>(this, specific)));
                }
            } catch (InterruptedException ignored) {
            }
        }
        return CompletableFuture.completedFuture(false);
    }

    public boolean shouldForceLoad() {
        return this.forceLoad;
    }

    public boolean isLang() {
        return this.lang;
    }

    /**
     * Reads only fields declared on the configuration's own runtime class, not inherited ones, and
     * of type String. For example, a field welcomeMessage is stored under the key welcomemessage.
     * A field that fails is logged and skipped, and the loop goes on.
     */
    public void remapLang() {
        if (this.lang) {
            this.langMap.clear();
            Field[] fields = this.cc.get().getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getType().equals(String.class)) {
                    try {
                        field.setAccessible(true);
                        this.langMap.put(field.getName().toLowerCase(), Text.of((String) field.get(this.cc.get())));
                    } catch (Exception e) {
                        AtlantisLogger.error("Failed to map lang on " + this.owner + ":" + this.classes.getSimpleName() + ".");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the UUID was still queued; it is removed either way.
     */
    public boolean markSaved(UUID uuid) {
        return this.filesToSave.remove(uuid);
    }

    /**
     * The key is lowercased to match remapLang, so "WelcomeMessage" finds welcomemessage; a key
     * that is not in the map passes null to TextUtils.format.
     */
    public Text format(String key, Object... args) {
        return TextUtils.format(this.langMap.get(key.toLowerCase()), args);
    }

    protected void destruct() {
        this.storage.destruct(this);
    }

    /**
     * Snapshots the queue and removes only the snapshot's UUIDs, so UUIDs queued during the save
     * wait for the next call. Without a player data class the snapshot is dropped unsaved. Writes
     * are staggered: with a save delay of 100 they run at 200, 300, 400 and so on.
     */
    public void asyncSave() {
        Set<UUID> uuids = new HashSet<>(this.filesToSave);
        this.filesToSave.removeAll(uuids);
        this.getClasses().<T>getPlayerDataClass().ifPresent(clazz -> {
            long delay = Settings.getSettings().getDataSaveDelay() * 2L;
            for (UUID uuid : uuids) {
                Atlantis.THREAD_POOL.schedule(() -> {
                    // The instance is looked up when the scheduled job runs, so the write uses
                    // whatever is current for that UUID then; a null result is skipped.
                    CompletableFuture<T> future = AtlantisConfig.getFor(this.getOwner(), clazz, uuid);
                    future.whenComplete((data, err) -> {
                        if (data != null) {
                            try {
                                // The future returned by writeSpecific is not awaited here; only
                                // an InterruptedException is logged.
                                this.storage.writeSpecific(this, data);
                            } catch (InterruptedException e) {
                                AtlantisLogger.error("Failed to save instance of {} called {} with UUID {}!", this.getName(), data.getUniqueName(), data.getUUID());
                            }
                        }
                    });
                }, delay);
                delay += Settings.getSettings().getDataSaveDelay();
            }
        });
    }
}
