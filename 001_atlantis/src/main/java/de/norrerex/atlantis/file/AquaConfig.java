/*
 * Keeps one registry per mod ID of typed configuration and data stores, each backed by a Config
 * that reads and writes through a Storage using the mod's shared Gson. A mod calls preRegistration
 * to create its instance and its ./config/<modID> directory, then register for each class, then
 * postRegistration, which reads every non-player store, writes it back and marks the instance
 * ready. The internal variants do the same for "atlantis" and set the INIT flag that
 * preRegistration of other mods waits on. Static accessors find the instance by mod ID and the
 * Config by the class's canonical name, so a class must be registered under that mod ID before any
 * getter, save or enqueue call.
 */
package de.norrerex.atlantis.file;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.datatypes.Data;
import de.norrerex.atlantis.file.datatypes.NamedData;
import de.norrerex.atlantis.file.datatypes.PlayerData;
import de.norrerex.atlantis.file.storage.Flatfile;
import de.norrerex.atlantis.file.storage.Storage;
import de.norrerex.atlantis.file.typeadapters.ImmutableTextTypeAdapter;
import de.norrerex.atlantis.file.typeadapters.InterfaceAdapter;
import de.norrerex.atlantis.file.typeadapters.LazyWorldTypeAdapter;
import de.norrerex.atlantis.file.typeadapters.ParsedItemStackTypeAdapter;
import de.norrerex.atlantis.file.typeadapters.PositionTypeAdapter;
import de.norrerex.atlantis.file.typeadapters.ResourceLocationTypeAdapter;
import de.norrerex.atlantis.file.typeadapters.TextTypeAdapter;
import de.norrerex.atlantis.file.typeadapters.UIDefDataTypeAdapter;
import de.norrerex.atlantis.file.typeadapters.UIDefTypeAdapter;
import de.norrerex.atlantis.meta.ConfigEvent;
import de.norrerex.atlantis.util.ImmutableText;
import de.norrerex.atlantis.util.LazyWorld;
import de.norrerex.atlantis.util.ParsedItemStack;
import de.norrerex.atlantis.util.Position;
import de.norrerex.atlantis.util.Text;
import de.norrerex.atlantis.util.UIDef;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.ExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;

import org.apache.commons.lang3.tuple.Pair;

public class AquaConfig {
    /**
     * Becomes true only at the end of postRegistrationInternal; preRegistration spins on it, so no
     * other mod's instance is created before the "atlantis" instance is ready.
     */
    private static final AtomicBoolean INIT = new AtomicBoolean(false);

    /**
     * Mod ID to its instance, filled by the two preRegistration methods and never cleared here.
     */
    private static final Map<String, AquaConfig> INSTANCES = new ConcurrentHashMap<>();
    /**
     * Filled by register and read by getModForClass; a class registered under two mods keeps the
     * last mod ID.
     */
    private static final Map<Class<?>, String> CLASS_TO_MOD = new ConcurrentHashMap<>();
    /**
     * Every registered Config of any mod whose isPlayerData is true; player join and leave events
     * are forwarded to each one's Storage.
     */
    private static final List<Config> PLAYER_CONFIGS = new ArrayList<>();
    /**
     * Tasks held by enqueue(String, Runnable) while a config of this mod is busy; every access
     * synchronizes on this list.
     */
    private final List<Runnable> scheduledTasks = new ArrayList<>();

    private boolean gsonBuilt = false;
    /**
     * Shared by every Config of this mod; further adapters can only be added through
     * getGSONBuilder before the first buildGSON, and register calls getGSON, so the first
     * registered class fixes the adapter set.
     */
    private final GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().enableComplexMapKeySerialization().serializeNulls().setLenient()
            .registerTypeAdapter(Configuration.class, new InterfaceAdapter<>())
            .registerTypeAdapter(Data.class, new InterfaceAdapter<>())
            .registerTypeAdapter(NamedData.class, new InterfaceAdapter<>())
            .registerTypeAdapter(PlayerData.class, new InterfaceAdapter<>())
            .registerTypeAdapter(UIDef.Data.class, new UIDefDataTypeAdapter())
            .registerTypeAdapter(UIDef.class, new UIDefTypeAdapter())
            .registerTypeAdapter(Text.class, new TextTypeAdapter())
            .registerTypeAdapter(ImmutableText.class, new ImmutableTextTypeAdapter())
            .registerTypeAdapter(ParsedItemStack.class, new ParsedItemStackTypeAdapter())
            .registerTypeAdapter(LazyWorld.class, new LazyWorldTypeAdapter())
            .registerTypeAdapter(ResourceLocation.class, new ResourceLocationTypeAdapter())
            .registerTypeAdapter(Position.class, new PositionTypeAdapter());
    private Gson gson = null;
    /**
     * Set by postRegistration; until then get reads synchronously through getDuringRegistration
     * and getOrElse returns its fallback.
     */
    private boolean ready = false;

    private AquaConfig() {}

    /**
     * Empty once the Gson exists, because changes to the builder after create() would not reach
     * the built Gson.
     */
    public Optional<GsonBuilder> getGSONBuilder() {
        if (gsonBuilt) return Optional.empty();
        else return Optional.of(this.gsonBuilder);
    }

    /**
     * Builds at most once per instance; later calls keep the first Gson.
     */
    public void buildGSON() {
        if (!gsonBuilt) {
            this.gsonBuilt = true;
            this.gson = gsonBuilder.create();
        }
    }

    public Gson getGSON() {
        this.buildGSON();
        return gson;
    }

    public static void preRegistration(String modID) {
        // Wait until Atlantis itself has finished its registration
        while(!INIT.get());
        // Creates ./config and then ./config/<modID>, ignoring mkdir results so existing
        // directories are accepted; for mod ID "foo" the directory is ./config/foo.
        File root = new File(".");
        File all = new File(root, "config");
        all.mkdir();
        File config = new File(all, modID);
        INSTANCES.put(modID, new AquaConfig());
        INSTANCES.get(modID).dir = config;
        INSTANCES.get(modID).dir.mkdir();

        // Registers a display test whose predicate returns true for every remote version and side,
        // so version comparison never rejects the mod.
        ModLoadingContext.get().registerExtensionPoint(ExtensionPoint.DISPLAYTEST, () -> Pair.of((Supplier<String>) () -> "OHNOES\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31", (BiPredicate<String, Boolean>) (remoteVersion, fromServer) -> true));
    }

    /**
     * Same setup as preRegistration for the fixed ID "atlantis", without waiting on INIT because
     * this call is what INIT waits for.
     */
    protected static void preRegistrationInternal() {
        File root = new File(".");
        File all = new File(root, "config");
        all.mkdir();
        File config = new File(all, "atlantis");
        config.mkdir();
        INSTANCES.put("atlantis", new AquaConfig());
        INSTANCES.get("atlantis").dir = config;

        ModLoadingContext.get().registerExtensionPoint(ExtensionPoint.DISPLAYTEST, () -> Pair.of((Supplier<String>) () -> "OHNOES\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31\ud83d\ude31", (BiPredicate<String, Boolean>) (remoteVersion, fromServer) -> true));
    }

    /**
     * Blocks on a forced read; if the read reports false the in-memory instance is written out,
     * and remapLang runs either way before the value is returned. Returns null only when waiting
     * fails with ExecutionException or InterruptedException; an unregistered class fails earlier
     * on the null Config.
     */
    public static <T extends Configuration> T getDuringRegistration(String modID, Class<? extends T> clazz) {
        Config config = INSTANCES.get(modID).configs.get(clazz.getCanonicalName());
        try {
            boolean result = config.read(true).get();
            if (!result) {
                config.write();
            }
            config.remapLang();
            return config.get();
        } catch (ExecutionException | InterruptedException e) {
            AtlantisLogger.error("Failed immediate read of " + config.getName() + "!");
            return null;
        }
    }

    /**
     * Each non-player store is read and, once the read finishes with or without error, a write is
     * scheduled via runTask. ready is set right after the reads start, not after they finish.
     */
    public static void postRegistration(String modID) {
        AquaConfig instance = INSTANCES.get(modID);
        for (Config config : instance.configs.values()) {
            if (!config.isPlayerData()) {
                config.read(true).whenComplete((r,err) -> {
                    config.runTask(config::write);
                });
            }
        }
        instance.ready = true;
    }

    protected static void postRegistrationInternal() {
        AquaConfig instance = INSTANCES.get("atlantis");
        for (Config config : instance.configs.values()) {
            if (!config.isPlayerData()) {
                config.read(true).whenComplete((r,err) -> {
                    config.runTask(config::write);
                });
            }
        }
        instance.ready = true;
        // Releases every preRegistration call spinning on INIT.
        INIT.set(true);
    }

    public static AquaConfig getInstance(String modID) {
        return INSTANCES.get(modID);
    }

    public static Collection<AquaConfig> getAllInstances() {
        return INSTANCES.values();
    }

    public static File getDir(String modID) {
        return INSTANCES.get(modID).dir;
    }

    public static void register(String modID, String path, Class<? extends Configuration> clazz, Configuration instance) {
        register(modID, path, clazz, instance, new Flatfile());
    }

    /**
     * The Register event is posted before init so listeners can replace the path; init then uses
     * event.getPath(). Any exception is logged and the class stays unregistered, so later lookups
     * for it throw in getConfig. Registering the same class again replaces the map entry but adds
     * a second PLAYER_CONFIGS entry for player data.
     */
    public static void register(String modID, String path, Class<? extends Configuration> clazz, Configuration instance, Storage storage) {
        try {
            AquaConfig config = INSTANCES.get(modID);
            Config specific = new Config(modID, clazz.getCanonicalName(), config.getGSON(), instance, clazz, storage);
            ConfigEvent.Register event = new ConfigEvent.Register(specific, path);
            Atlantis.EVENT_BUS.post(event);
            specific.init(event.getPath());
            config.configs.put(clazz.getCanonicalName(), specific);
            CLASS_TO_MOD.put(clazz, modID);
            if (specific.isPlayerData()) PLAYER_CONFIGS.add(specific);
        }
        catch (Exception e) {
            AtlantisLogger.info("Failed to instantiate new " + modID + ":" + clazz.getSimpleName() + ".");
            e.printStackTrace();
        }
    }

    /**
     * Before postRegistration this falls back to the blocking read in getDuringRegistration.
     */
    public static <T extends Configuration> T get(String modID, Class<? extends T> clazz) {
        AquaConfig instance = INSTANCES.get(modID);
        if (!instance.ready) return getDuringRegistration(modID, clazz);
        Config config = instance.getConfig(clazz.getCanonicalName());
        return config.get();
    }

    /**
     * Returns orElse for an unknown mod ID, a not-yet-ready instance or a null stored value; an
     * unregistered class still throws from getConfig.
     */
    public static <T extends Configuration> T getOrElse(String modID, Class<? extends T> clazz, T orElse) {
        T result;
        AquaConfig instance = INSTANCES.get(modID);
        if (instance == null || !instance.ready) return orElse;
        Config config = instance.getConfig(clazz.getCanonicalName());
        result = config.get();
        return result == null ? orElse : result;
    }

    public static <T extends Data> Collection<T> getAll(String modID, Class<? extends T> clazz) {
        String className = clazz.getCanonicalName();
        Config config = INSTANCES.get(modID).getConfig(className);
        if (Settings.getSettings().isBackwardsCompatible()) {
            boolean first = true;
            // Spin until the config is idle, checking its state every 2000 iterations
            int count = 2000;
            while (true) {
                if (count >= 2000) {
                    if (!config.isBusy()) break;
                    if (first) {
                        AtlantisLogger.info(modID + ":" + className + " is busy, waiting due to backwards compatibility.");
                        first = false;
                    }
                    count = 0;
                }
                count++;
            }
        }
        // Unchecked cast; the caller's element type is not verified.
        return ((Collection<T>) config.getAll());
    }

    /**
     * True as soon as any one config of the mod is busy.
     */
    public static boolean isBusy(String modID) {
        for (Config config : INSTANCES.get(modID).configs.values()) {
            if (config.isBusy()) return true;
        }
        return false;
    }

    /**
     * Runs at once when no config of the mod is busy. Otherwise the first queued task starts a
     * single repeating poll and later tasks only join the list. Once nothing is busy, all of them
     * are taken out of the list and run in order; a task added meanwhile starts the next poll.
     */
    public static void enqueue(String modID, Runnable task) {
        // The poll is started only by the task that finds the list empty, so at most one poll per
        // instance is pending; the copy-and-clear happens under the lock and the tasks run outside
        // it.
        if (isBusy(modID)) {
            AquaConfig self = INSTANCES.get(modID);
            synchronized (self.scheduledTasks) {
                if (self.scheduledTasks.isEmpty()) {
                    self.scheduledTasks.add(task);
                    Atlantis.THREAD_POOL.repeatUntilComplete(() -> {
                        if (isBusy(modID)) return false;
                        List<Runnable> tasks;
                        synchronized (self.scheduledTasks) {
                            tasks = new ArrayList<>(self.scheduledTasks);
                            self.scheduledTasks.clear();
                        }
                        for (Runnable scheduledTask : tasks) scheduledTask.run();
                        return true;
                    }, Settings.getSettings().getScheduledTaskDelay());
                }
                else {
                    self.scheduledTasks.add(task);
                }
            }
        } else task.run();
    }

    public static boolean isBusy(String modID, Class<? extends Data> clazz) {
        Config config = INSTANCES.get(modID).getConfig(clazz.getCanonicalName());
        return config.isBusy();
    }

    /**
     * The consumer is handed to the Config's own runTask and receives that store's collection of
     * data.
     */
    public static <T extends Data> void enqueue(String modID, Class<? extends T> clazz, Consumer<Collection<? extends Data>> task) {
        Config config = INSTANCES.get(modID).getConfig(clazz.getCanonicalName());
        config.runTask(task);
    }

    public static <T extends Data> void put(String modID, Class<? extends T> clazz, T instance) {
        Config config = INSTANCES.get(modID).getConfig(clazz.getCanonicalName());
        config.put(instance);
    }

    public static Text format(String modID, Class<? extends Configuration> clazz, String key, Object... args) {
        Config config = INSTANCES.get(modID).getConfig(clazz.getCanonicalName());
        if (config.isLang()) return config.format(key, args);
        else return Text.empty();
    }

    /**
     * Passes a fresh UUID with the same bits, so the store never holds the caller's UUID object.
     */
    public static <T extends Data> CompletableFuture<T> getFor(String modID, Class<? extends T> clazz, UUID uuid) {
        Config config = INSTANCES.get(modID).getConfig(clazz.getCanonicalName());
        return config.get(copyUUID(uuid));
    }

    /**
     * If the lookup completes with null, the supplier's value is put into the store and saved
     * inside the async stage, and the returned future completes with that new value.
     */
    public static <T extends Data> CompletableFuture<T> getForOrPut(String modID, Class<? extends T> clazz, UUID uuid, Supplier<T> orElse) {
        Config config = INSTANCES.get(modID).getConfig(clazz.getCanonicalName());
        return config.get(copyUUID(uuid)).thenApplyAsync(instance -> {
            if (instance == null) {
                instance = orElse.get();
                config.put(instance);
                instance.save();
            }
            return instance;
        });
    }

    public static <T extends Data> CompletableFuture<Data> remove(String modID, Class<? extends T> clazz, UUID uuid) {
        Config config = INSTANCES.get(modID).getConfig(clazz.getCanonicalName());
        return config.remove(copyUUID(uuid));
    }

    public static <T extends Data> CompletableFuture<Data> remove(String modID, Class<? extends T> clazz, String name) {
        Config config = INSTANCES.get(modID).getConfig(clazz.getCanonicalName());
        return config.remove(name);
    }

    public static <T extends NamedData> T getFor(String modID, Class<? extends T> clazz, String name) {
        Config config = INSTANCES.get(modID).getConfig(clazz.getCanonicalName());
        return config.get(name);
    }

    public static <T extends PlayerData> T getFor(String modID, Class<? extends T> clazz, ServerPlayerEntity player) {
        Config config = INSTANCES.get(modID).getConfig(clazz.getCanonicalName());
        return config.get(player);
    }

    public static <T extends Configuration> void load(String modID, Class<? extends T> clazz) {
        Config config = INSTANCES.get(modID).getConfig(clazz.getCanonicalName());
        config.read();
    }

    /**
     * The lookup and write both run on the thread pool, so an unregistered class fails there
     * rather than in the caller.
     */
    public static <T extends Configuration> void save(String modID, Class<? extends T> clazz) {
        Atlantis.THREAD_POOL.submit(() -> {
            Config config = INSTANCES.get(modID).getConfig(clazz.getCanonicalName());
            config.write();
        });
    }

    public static <T extends Data> void save(String modID, T data) {
        save(modID, data, false);
    }

    /**
     * PlayerData is written on the calling thread; every other Data is submitted to the thread
     * pool. The Config is chosen by the runtime class of data, so a subclass must itself be
     * registered.
     */
    public static <T extends Data> void save(String modID, T data, boolean immediate) {
        Runnable writeTask = () -> {
            Config config = INSTANCES.get(modID).getConfig(data.getClass().getCanonicalName());
            config.write(data, immediate);
        };
        if (data instanceof PlayerData) writeTask.run();
        else Atlantis.THREAD_POOL.submit(writeTask);
    }

    /**
     * Each store is classified by its current value: not Data is configuration, Data but not
     * PlayerData is data, PlayerData is player data. For example ALL_DATA reads both data kinds
     * but no configuration, and CONFIGURATION reads only the first kind.
     */
    public static void loadAll(String modID, DataType type) {
        boolean configuration = type == DataType.ALL || type == DataType.CONFIGURATION;
        boolean data = type == DataType.ALL || type == DataType.ALL_DATA || type == DataType.DATA;
        boolean playerData = type == DataType.ALL || type == DataType.ALL_DATA || type == DataType.PLAYER_DATA;

        for (Config config : INSTANCES.get(modID).configs.values()) {
            if (!(config.get() instanceof Data) && configuration) config.read();
            else if (!(config.get() instanceof PlayerData) && config.get() instanceof Data && data) config.read();
            else if (config.get() instanceof PlayerData && playerData) config.read();
        }
    }

    /**
     * Same classification as loadAll, but the whole loop runs as one task on the thread pool and
     * writes instead of reading.
     */
    public static void saveAll(String modID, DataType type) {
        Atlantis.THREAD_POOL.submit(() -> {
            boolean configuration = type == DataType.ALL || type == DataType.CONFIGURATION;
            boolean data = type == DataType.ALL || type == DataType.ALL_DATA || type == DataType.DATA;
            boolean playerData = type == DataType.ALL || type == DataType.ALL_DATA || type == DataType.PLAYER_DATA;
            for (Config config : INSTANCES.get(modID).configs.values()) {
                if (!(config.get() instanceof Data) && configuration) config.write();
                else if (!(config.get() instanceof PlayerData) && config.get() instanceof Data && data) config.write();
                else if (config.get() instanceof PlayerData && playerData) config.write();
            }
        });
    }

    // ---------- Object ----------
    private final Map<String, Config> configs = new HashMap<>();
    /**
     * Set once by preRegistration or preRegistrationInternal and returned by getDir.
     */
    private File dir;

    /**
     * Throws NullPointerException for a key that was never registered, instead of returning null.
     */
    public Config getConfig(String key) {
        return Objects.requireNonNull(configs.get(key));
    }

    public void destruct() {
        for (Config config : configs.values()) config.destruct();
    }

    /**
     * Builds a new UUID from the same two longs; equal to the input but a different object.
     */
    protected static UUID copyUUID(UUID uuid) {
        return new UUID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    public static String getModForClass(Class<? extends Configuration> clazz) {
        return CLASS_TO_MOD.get(clazz);
    }

    /**
     * Each player store's Storage decides what to load for the joining player.
     */
    public static void onPlayerJoin(ServerPlayerEntity player) {
        for (Config config : PLAYER_CONFIGS) {
            config.getStorage().onPlayerJoin(config, player);
        }
    }

    public static void onPlayerLeave(ServerPlayerEntity player) {
        for (Config config : PLAYER_CONFIGS) {
            config.getStorage().onPlayerLeave(config, player);
        }
    }

    /**
     * Walks every mod's instance and asks each of its configs to save asynchronously.
     */
    protected static void asyncSave() {
        for (AquaConfig instance : INSTANCES.values()) instance.asyncSaveInner();
    }

    public void asyncSaveInner() {
        for (Config config : configs.values()) config.asyncSave();
    }
}
