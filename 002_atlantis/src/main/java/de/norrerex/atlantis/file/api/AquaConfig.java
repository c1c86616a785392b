/*
 * Keeps one AquaConfig per mod ID, each holding Config objects keyed by their class's canonical
 * name and a Gson built from its own builder. A mod calls preRegistration to create its directory
 * and instance, then register for each class, then postRegistration to read every config and
 * rewrite the non-player ones. Static accessors fetch, store or remove entries through the
 * matching Config. save and saveAll run on the shared thread pool in async mode. The mod-wide
 * enqueue defers tasks until no config of the mod is busy.
 */
package de.norrerex.atlantis.file.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.Logger;
import de.norrerex.atlantis.file.api.typeadapters.InterfaceAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.text.StringTextComponent;

/**
 * Main manager class for AquaConfig.
 *
 * Use static methods to load, save, register, remove and get files.
 */
public class AquaConfig {
    /**
     * Maps each mod ID to its instance. The lookups below dereference the entry, so they throw
     * NullPointerException for a mod ID that was never pre-registered.
     */
    private static final HashMap<String, AquaConfig> instanceMap = new HashMap<>();
    /**
     * Tasks waiting for this mod's configs to stop being busy; access is guarded by synchronizing
     * on the list itself.
     */
    private final ArrayList<Runnable> scheduledTasks = new ArrayList<>();

    private AquaConfig() {
    }

    private boolean gsonBuilt = false;
    /**
     * Registers InterfaceAdapter for the four config interfaces, so fields declared with those
     * types go through it.
     */
    private final GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().registerTypeAdapter(IConfiguration.class, new InterfaceAdapter<IConfiguration>()).registerTypeAdapter(IData.class, new InterfaceAdapter<IData>()).registerTypeAdapter(INamedData.class, new InterfaceAdapter<>()).registerTypeAdapter(IPlayerData.class, new InterfaceAdapter<>());
    private Gson gson = null;
    /**
     * The builder is only offered until the Gson is built. register builds the Gson on first use,
     * so extra adapters must be added before the first register for this mod.
     */
    public Optional<GsonBuilder> getGSONBuilder() {
        if (this.gsonBuilt) return Optional.empty();
        return Optional.of(this.gsonBuilder);
    }

    public void buildGSON() {
        if (!this.gsonBuilt) {
            this.gsonBuilt = true;
            gson = this.gsonBuilder.create();
        }
    }

    public Gson getGSON() {
        this.buildGSON();
        return gson;
    }

    /**
     * Creates ./config and then ./config/<modID>, one level at a time. Calling it again replaces
     * the instance and drops its registered configs.
     */
    public static void preRegistration(String modID) {
        File root = new File(".");
        File all = new File(root, "config");
        all.mkdir();
        File config = new File(all, modID);
        instanceMap.put(modID, new AquaConfig());
        instanceMap.get(modID).dir = config;
        instanceMap.get(modID).dir.mkdir();
    }

    /**
     * Unlike preRegistration, this places the atlantis directory directly under root, not under a
     * config folder.
     */
    protected static void preRegistrationInternal(File root) {
        File old = new File(root + File.separator + "atlantis");
        File config = new File(root + File.separator + "atlantis");
        if (old.exists() && old.isDirectory()) {
            try {
                Files.move(old.toPath(), config.toPath());
            } catch (Exception ignored) {
            }
        }
        config.mkdir();
        instanceMap.put("atlantis", new AquaConfig());
        instanceMap.get("atlantis").dir = config;
    }

    /**
     * If read(true) returns false, the current object is written out; then remapLang runs and the
     * object is returned. The class must already be registered, or this throws
     * NullPointerException.
     */
    public static <T extends IConfiguration> T getDuringRegistration(String modID, Class<? extends T> clazz) {
        final Config config = instanceMap.get(modID).configs.get(clazz.getCanonicalName());
        if (!config.read(true)) {
            config.write();
        }
        config.remapLang();
        return (T) config.get();
    }

    /**
     * Reads every registered config. For non-player configs, a write followed by remapLang is
     * handed to that Config's runTask; player data is read but not rewritten.
     */
    public static void postRegistration(String modID) {
        for (final Config config : instanceMap.get(modID).configs.values()) {
            config.read(true);
            if (!config.isPlayerData()) {
                config.runTask(() -> {
                    config.write();
                    config.remapLang();
                });
            }
        }
    }

    /**
     * Same steps as postRegistration, fixed to the atlantis mod ID.
     */
    protected static void postRegistrationInternal() {
        for (final Config config : instanceMap.get("atlantis").configs.values()) {
            config.read(true);
            if (!config.isPlayerData()) {
                config.runTask(() -> {
                    config.write();
                    config.remapLang();
                });
            }
        }
    }

    public static AquaConfig getInstance(String modID) {
        return instanceMap.get(modID);
    }

    static File getDir(String modID) {
        return instanceMap.get(modID).dir;
    }

    /**
     * Creates a new config
     *
     * @param path  the path
     * @param clazz the class
     */
    public static void register(String modID, String path, Class<? extends IConfiguration> clazz, IConfiguration instance) {
        // If building the Config throws, the failure is logged and the class stays unregistered,
        // so later lookups for it throw. Registering the same class twice replaces the first
        // Config.
        try {
            AquaConfig config = instanceMap.get(modID);
            config.configs.put(clazz.getCanonicalName(), new Config(modID, clazz.getCanonicalName(), path, config.getGSON(), instance, clazz));
        } catch (Exception e) {
            Logger.info("Failed to instantiate new " + modID + ":" + clazz.getSimpleName() + ".");
        }
    }

    /**
     * Obtains an instance of the Configuration Object
     *
     * @param clazz Class of T
     * @return IConfiguration Instance
     */
    public static <T extends IConfiguration> T get(String modID, Class<? extends T> clazz) {
        // The cast is unchecked, so the caller's type must match the class registered under that
        // name.
        final Config config = instanceMap.get(modID).getConfig(clazz.getCanonicalName());
        return (T) config.get();
    }

    public static <T extends IData> Collection<T> getAll(String modID, Class<? extends T> clazz) {
        String className = clazz.getCanonicalName();
        final Config config = instanceMap.get(modID).getConfig(className);
        // This blocks while the config is busy only in backwards compatible mode; otherwise the
        // current entries are returned at once.
        if (AquaAPIData.isBackwardsCompatible()) {
            boolean first = true;
            // Starting at 2000 makes the first pass check immediately. After that, the busy flag
            // is checked on every 2000th spin, and the message is logged only once.
            int count = 2000;
            // Busy-wait, checking the config every 2000 iterations
            while (true) {
                if (count == 2000) {
                    if (!config.isBusy()) {
                        break;
                    }
                    if (first) {
                        Logger.info(modID + ":" + className + " is busy, waiting due to backwards compatibility.");
                        first = false;
                    }
                    count = 0;
                }
                count++;
            }
        }
        return config.getAll();
    }

    /**
     * Returns true if a Config is busy.
     */
    public static boolean isBusy(String modID) {
        for (final Config config : instanceMap.get(modID).configs.values()) {
            if (config.isBusy()) {
                return true;
            }
        }
        return false;
    }

    /**
     * When no config is busy, the task runs at once on the calling thread. Otherwise it is queued,
     * and only the first queued task starts a poller every getScheduledTaskDelay, so one poller
     * drains the whole queue. For example, tasks A and then B, queued while busy, run as A then B
     * once the poller sees no config busy.
     */
    public static void enqueue(String modID, Runnable task) {
        if (isBusy(modID)) {
            AquaConfig self = instanceMap.get(modID);
            synchronized (self.scheduledTasks) {
                if (self.scheduledTasks.isEmpty()) {
                    self.scheduledTasks.add(task);
                    Atlantis.THREAD_POOL.repeatUntilComplete(() -> {
                        // The poller reports false while any config is still busy, and true after
                        // it has run and cleared the queue.
                        if (isBusy(modID)) {
                            return false;
                        }
                        synchronized (self.scheduledTasks) {
                            for (Runnable scheduledTask : self.scheduledTasks) {
                                scheduledTask.run();
                            }
                            self.scheduledTasks.clear();
                        }
                        return true;
                    }, AquaAPIData.getScheduledTaskDelay());
                } else {
                    self.scheduledTasks.add(task);
                }
            }
        } else {
            task.run();
        }
    }

    /**
     * Returns true if a Config is busy.
     */
    public static boolean isBusy(String modID, Class<? extends IData> clazz) {
        final Config config = instanceMap.get(modID).getConfig(clazz.getCanonicalName());
        return config.isBusy();
    }

    /**
     * Hands a task to the Config of the given class.
     */
    public static <T extends IData> void enqueue(String modID, Class<? extends T> clazz, Consumer<Collection<? extends IData>> task) {
        // Unlike the mod-wide enqueue, the task goes straight to this class's Config.runTask.
        final Config config = instanceMap.get(modID).getConfig(clazz.getCanonicalName());
        config.runTask(task);
    }

    /**
     * Puts an instance into the Config.
     *
     * @param instance Instance of T
     */
    public static <T extends IData> void put(String modID, Class<? extends T> clazz, T instance) {
        final Config config = instanceMap.get(modID).getConfig(clazz.getCanonicalName());
        config.put(instance);
    }

    /**
     * Formats the given key with the Config, if it is a lang Config; empty otherwise.
     */
    public static StringTextComponent format(String modID, Class<? extends IConfiguration> clazz, String key, Object... args) {
        final Config config = instanceMap.get(modID).getConfig(clazz.getCanonicalName());
        // Configs that are not lang configs yield an empty text.
        if (config.isLang()) return config.format(key, args);
        return (StringTextComponent) StringTextComponent.EMPTY;
    }

    /**
     * Returns the data instance by the UUID
     *
     * @param uuid UUID of the data
     * @return IDataInstance or null
     */
    public static <T extends IData> T getFor(String modID, Class<? extends T> clazz, UUID uuid) {
        final Config config = instanceMap.get(modID).getConfig(clazz.getCanonicalName());
        // The lookup uses an equal but separate UUID object from copyUUID.
        return (T) config.get(copyUUID(uuid));
    }

    /**
     * Removes the data with the given UUID
     *
     * @param clazz The class
     * @param uuid  The uuid
     * @return Deleted
     */
    public static <T extends IData> boolean remove(String modID, Class<? extends T> clazz, UUID uuid) {
        final Config config = instanceMap.get(modID).getConfig(clazz.getCanonicalName());
        return config.remove(copyUUID(uuid));
    }

    /**
     * Removes the data with the given name
     *
     * @param clazz The class
     * @param name  The name
     * @return Deleted
     */
    public static <T extends IData> boolean remove(String modID, Class<? extends T> clazz, String name) {
        final Config config = instanceMap.get(modID).getConfig(clazz.getCanonicalName());
        return config.remove(name);
    }

    /**
     * Returns the named instance by the String
     *
     * @param name String
     * @return IDataInstance or null
     */
    public static <T extends INamedData> T getFor(String modID, Class<? extends T> clazz, String name) {
        final Config config = instanceMap.get(modID).getConfig(clazz.getCanonicalName());
        return (T) config.get(name);
    }

    /**
     * Returns the player data instance by the player entity
     *
     * @param player PlayerEntity
     * @return IDataInstance or null
     */
    public static <T extends IPlayerData> T getFor(String modID, Class<? extends T> clazz, ServerPlayerEntity player) {
        final Config config = instanceMap.get(modID).getConfig(clazz.getCanonicalName());
        return (T) config.get(player);
    }

    /**
     * Loads only one instance of the given classDef
     *
     * @param clazz Class of T
     */
    public static <T extends IConfiguration> void load(String modID, Class<? extends T> clazz) {
        // Runs synchronously on the caller, unlike save, which goes to the thread pool in async
        // mode.
        final Config config = instanceMap.get(modID).getConfig(clazz.getCanonicalName());
        config.read();
        config.remapLang();
    }

    /**
     * Saves only one instance of the given classDef
     *
     * @param clazz Class of T
     */
    public static <T extends IConfiguration> void save(String modID, Class<? extends T> clazz) {
        // The config is looked up inside the task, so in async mode an unregistered class fails on
        // the pool thread rather than in the caller.
        Runnable runnable = () -> {
            final Config config = instanceMap.get(modID).getConfig(clazz.getCanonicalName());
            config.write();
        };
        if (AquaAPIData.isAsync()) {
            Atlantis.THREAD_POOL.submit(runnable);
        } else {
            runnable.run();
        }
    }

    public static <T extends IData> void save(String modID, T data) {
        Runnable runnable = () -> {
            // The key is the canonical name, as in register. The runtime class must also be
            // exactly the registered class.
            final Config config = instanceMap.get(modID).getConfig(data.getClass().getCanonicalName());
            config.write(data);
        };
        if (AquaAPIData.isAsync()) {
            Atlantis.THREAD_POOL.submit(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Loads all configurations of the given type
     */
    public static void loadAll(String modID, DataType type) {
        // Configs are sorted by the type of their object: non-IData objects are configuration,
        // IData that is not IPlayerData is data, and IPlayerData is player data. For example,
        // ALL_DATA sets data and playerData but not configuration.
        boolean configuration = type == DataType.ALL || type == DataType.CONFIGURATION;
        boolean data = type == DataType.ALL || type == DataType.ALL_DATA || type == DataType.DATA;
        boolean playerData = type == DataType.ALL || type == DataType.ALL_DATA || type == DataType.PLAYER_DATA;
        for (final Config config : instanceMap.get(modID).configs.values()) {
            if (!(config.get() instanceof IData) && configuration) {
                config.read();
            } else if (!(config.get() instanceof IPlayerData) && config.get() instanceof IData && data) {
                config.read();
            } else if (config.get() instanceof IPlayerData && playerData) {
                config.read();
            }
            // remapLang runs for every config, including those this type did not read.
            config.remapLang();
        }
    }

    /**
     * Saves all Configurations of the given type
     */
    public static void saveAll(String modID, DataType type) {
        // In async mode the whole loop runs as a single pool task. It uses the same type sorting
        // as loadAll but does not call remapLang.
        Runnable runnable = () -> {
            boolean configuration = type == DataType.ALL || type == DataType.CONFIGURATION;
            boolean data = type == DataType.ALL || type == DataType.ALL_DATA || type == DataType.DATA;
            boolean playerData = type == DataType.ALL || type == DataType.ALL_DATA || type == DataType.PLAYER_DATA;
            for (final Config config : instanceMap.get(modID).configs.values()) {
                if (!(config.get() instanceof IData) && configuration) {
                    config.write();
                } else if (!(config.get() instanceof IPlayerData) && config.get() instanceof IData && data) {
                    config.write();
                } else if (config.get() instanceof IPlayerData && playerData) {
                    config.write();
                }
            }
        };
        if (AquaAPIData.isAsync()) {
            Atlantis.THREAD_POOL.submit(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * One Config per canonical class name, filled by register.
     */
    private final HashMap<String, Config> configs = new HashMap<>();
    /**
     * Set by the pre-registration methods and returned by getDir.
     */
    private File dir;

    /**
     * Throws NullPointerException for an unregistered class instead of returning null.
     */
    private Config getConfig(String key) {
        return Objects.requireNonNull(this.configs.get(key));
    }

    /**
     * Returns a new UUID with the same two 64-bit halves, equal to the input under equals and
     * hashCode; a null input throws NullPointerException.
     */
    protected static UUID copyUUID(UUID uuid) {
        return new UUID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }
}
