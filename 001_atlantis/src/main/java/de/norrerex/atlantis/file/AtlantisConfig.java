/*
 * Keeps one registry per mod ID. Each registry has its own config/<modID> directory, a Gson
 * builder preloaded with type adapters, and Config wrappers keyed by class canonical name. A mod
 * registers its classes with register. postRegistration then reads them in LoadOrder and marks the
 * registry ready; before that, get blocks on a direct read of the one requested class. The static
 * accessors find the mod's registry, look up the Config by class name and delegate to it, so every
 * class must be registered under exactly that name. Player join and leave events reach the storage
 * of every player-data config of every mod.
 */
package de.norrerex.atlantis.file;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.auto.LoadOrder;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.datatypes.Data;
import de.norrerex.atlantis.file.datatypes.NamedData;
import de.norrerex.atlantis.file.datatypes.PlayerData;
import de.norrerex.atlantis.file.storage.Storage;
import de.norrerex.atlantis.file.typeadapters.InterfaceTypeAdapter;
import de.norrerex.atlantis.file.typeadapters.NumberListTypeAdapter;
import de.norrerex.atlantis.file.typeadapters.ResourceLocationTypeAdapter;
import de.norrerex.atlantis.meta.ConfigEvent;
import de.norrerex.atlantis.pixelmon.AtlantisPixelmon;
import de.norrerex.atlantis.ui.api.UIDef;
import de.norrerex.atlantis.util.config.DatabaseSettings;
import de.norrerex.atlantis.util.config.Leaderboard;
import de.norrerex.atlantis.util.config.RedisSettings;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.item.ParsedItemStack;
import de.norrerex.atlantis.util.java.DateTimePattern;
import de.norrerex.atlantis.util.java.DecimalPattern;
import de.norrerex.atlantis.util.java.Timezone;
import de.norrerex.atlantis.util.java.math.Formula;
import de.norrerex.atlantis.util.level.LazyLevel;
import de.norrerex.atlantis.util.level.LevelPosition;
import de.norrerex.atlantis.util.level.Position;
import de.norrerex.atlantis.util.text.Text;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class AtlantisConfig {
    /**
     * Set once postRegistration has finished for the atlantis mod ID.
     */
    private static final AtomicBoolean INIT = new AtomicBoolean(false);
    /**
     * Registries by mod ID, filled by getInstance or preRegistration.
     */
    private static final Map<String, AtlantisConfig> INSTANCES = new ConcurrentHashMap<>();
    /**
     * Class to owning mod ID, filled by register and read by getModForClass.
     */
    private static final Map<Class<?>, String> CLASS_TO_MOD = new ConcurrentHashMap<>();
    /**
     * Player-data configs of all mods, appended by register and walked on every player join and
     * leave.
     */
    private static final List<Config<? extends PlayerData>> PLAYER_CONFIGS = new ArrayList<>();

    /**
     * Tasks waiting for the mod to become idle; access is synchronized on the list itself.
     */
    protected final List<Runnable> scheduledTasks = new ArrayList<>();
    /**
     * Once true, the builder is frozen: getGSONBuilder returns empty and registerTypeAdapters
     * calls do nothing.
     */
    private boolean gsonBuilt = false;
    private final GsonBuilder gsonBuilder = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .enableComplexMapKeySerialization()
            .serializeNulls()
            .setLenient()
            .registerTypeAdapter(Configuration.class, new InterfaceTypeAdapter<>())
            .registerTypeAdapter(Data.class, new InterfaceTypeAdapter<>())
            .registerTypeAdapter(NamedData.class, new InterfaceTypeAdapter<>())
            .registerTypeAdapter(PlayerData.class, new InterfaceTypeAdapter<>())
            .registerTypeAdapter(UIDef.Data.class, new UIDef.Data.TypeAdapter())
            .registerTypeAdapter(UIDef.class, new UIDef.TypeAdapter())
            .registerTypeAdapter(Text.class, new Text.TypeAdapter())
            .registerTypeAdapter(Text.Immutable.class, new Text.Immutable.TypeAdapter())
            .registerTypeAdapter(ParsedItemStack.class, new ParsedItemStack.TypeAdapter())
            .registerTypeAdapter(LazyLevel.class, new LazyLevel.TypeAdapter())
            .registerTypeAdapter(ResourceLocation.class, new ResourceLocationTypeAdapter())
            .registerTypeAdapter(Position.class, new Position.TypeAdapter())
            .registerTypeAdapter(LevelPosition.class, new LevelPosition.TypeAdapter())
            .registerTypeAdapter(Leaderboard.class, new Leaderboard.LeaderboardTypeAdapter())
            .registerTypeAdapter(DatabaseSettings.class, new DatabaseSettings.TypeAdapter())
            .registerTypeAdapter(DatabaseSettings.URL.class, new DatabaseSettings.TypeAdapter())
            .registerTypeAdapter(DatabaseSettings.Explicit.class, new DatabaseSettings.TypeAdapter())
            .registerTypeAdapter(RedisSettings.class, new RedisSettings.TypeAdapter())
            .registerTypeAdapter(RedisSettings.URL.class, new RedisSettings.TypeAdapter())
            .registerTypeAdapter(RedisSettings.Explicit.class, new RedisSettings.TypeAdapter())
            .registerTypeAdapter(Formula.class, new Formula.TypeAdapter())
            .registerTypeAdapter(DateTimePattern.class, new DateTimePattern.TypeAdapter())
            .registerTypeAdapter(DecimalPattern.class, new DecimalPattern.TypeAdapter())
            .registerTypeAdapter(Timezone.class, new Timezone.TypeAdapter())
            .registerTypeAdapter(NumberListTypeAdapter.INTEGER.getType(), NumberListTypeAdapter.INTEGER)
            .registerTypeAdapter(NumberListTypeAdapter.LONG.getType(), NumberListTypeAdapter.LONG)
            .registerTypeAdapter(NumberListTypeAdapter.SHORT.getType(), NumberListTypeAdapter.SHORT)
            .registerTypeAdapter(NumberListTypeAdapter.BYTE.getType(), NumberListTypeAdapter.BYTE)
            .registerTypeAdapter(NumberListTypeAdapter.BIG_INTEGER.getType(), NumberListTypeAdapter.BIG_INTEGER)
            .registerTypeAdapter(NumberListTypeAdapter.ATOMIC_INTEGER.getType(), NumberListTypeAdapter.ATOMIC_INTEGER)
            .registerTypeAdapter(NumberListTypeAdapter.ATOMIC_LONG.getType(), NumberListTypeAdapter.ATOMIC_LONG)
            .registerTypeAdapter(PlayerReference.class, new PlayerReference.TypeAdapter());
    protected Gson gson;
    protected boolean ready;
    protected final Map<String, Config<? extends Configuration>> configs;
    private File dir;

    private AtlantisConfig() {
        // Pixelmon adapters go in before any caller can reach the builder.
        AtlantisPixelmon.registerTypeAdapters(this.gsonBuilder);
        this.gson = null;
        // gson and ready stay unset until getGSON and postRegistration set them.
        this.ready = false;
        this.configs = new ConcurrentHashMap<>();
    }

    /**
     * Empty after the first getGSON, which register calls, so a mod must add extra adapters before
     * its first register.
     */
    protected Optional<GsonBuilder> getGSONBuilder() {
        return this.gsonBuilt ? Optional.empty() : Optional.of(this.gsonBuilder);
    }

    public static void registerTypeAdapters(String modID, Consumer<GsonBuilder> consumer) { AtlantisConfig.getInstance(modID).registerTypeAdapters(consumer); }

    public void registerTypeAdapters(Consumer<GsonBuilder> consumer) { getGSONBuilder().ifPresent(consumer); }

    /**
     * The assignment in the condition always yields true, so the first call always creates the
     * Gson and later calls keep it.
     */
    public void buildGSON() { if(!this.gsonBuilt) this.gson = (this.gsonBuilt = true) ? this.gsonBuilder.create() : null; }

    public Gson getGSON() {
        this.buildGSON();
        return this.gson;
    }

    @Deprecated
    protected static void preRegistration(String modID) { INSTANCES.put(modID, preRegistration0(modID)); }

    @Deprecated
    protected static AtlantisConfig preRegistration0(String modID) {
        // mkdir creates one level only, so config is made before config/<modID>. Both paths are
        // relative to the working directory.
        File root = new File(".");
        File all = new File(root, "config");
        all.mkdir();
        File config = new File(all, modID);
        AtlantisConfig instance = new AtlantisConfig();
        instance.dir = config;
        instance.dir.mkdir();
        return instance;
    }

    @Deprecated
    protected static <T extends Configuration> T getDuringRegistration(String modID, final Class<? extends T> clazz) {
        // Blocks the caller on the read's future. If the read reports false, the current value is
        // written out, then lang keys are remapped. Interruption or a failed read logs an error
        // and returns null.
        Config<T> config = (Config<T>) AtlantisConfig.getInstance(modID).configs.get(clazz.getCanonicalName());
        try {
            boolean result = config.read(true).get();
            if(!result) config.write();
            config.remapLang();
            return config.get();
        } catch (ExecutionException | InterruptedException e) {
            AtlantisLogger.error("Failed immediate read of {}!", config.getName());
            return null;
        }
    }

    @Deprecated
    protected static void postRegistration(String modID) {
        AtlantisConfig instance = AtlantisConfig.getInstance(modID);
        List<Config<?>> configs = Lists.newArrayList(instance.configs.values());
        // Configs are read in LoadOrder enum order. Player-data configs are skipped unless
        // force-loaded.
        configs.sort(Comparator.comparingInt(config -> config.getOrder().ordinal()));
        for(Config<?> config : configs) {
            if(config.isPlayerData() && !config.shouldForceLoad()) continue;
            // Reads are asynchronous, but Atlantis' own are waited for, so its settings are in force
            // before other mods register. whenComplete schedules a write whether the read succeeded
            // or failed.
            CompletableFuture<Boolean> read = config.read(true).whenComplete((r, err) -> config.runTask(() -> config.write()));
            if("atlantis".equalsIgnoreCase(modID)) read.join();
        }
        // ready is set once the reads have started (for Atlantis, once they finished).
        instance.ready = true;
        if("atlantis".equalsIgnoreCase(modID)) INIT.set(true);
    }

    protected static AtlantisConfig getInstance(String modID) {
        // computeIfAbsent makes lazy creation atomic, so concurrent first calls share one
        // registry.
        return INSTANCES.computeIfAbsent(modID, key -> AtlantisConfig.preRegistration0(modID));
    }

    public static Collection<AtlantisConfig> getAllInstances() {
        return INSTANCES.values();
    }

    public static File getDir(String modID) {
        return AtlantisConfig.getInstance(modID).dir;
    }

    @Deprecated
    protected static <T extends Configuration> void register(String modID, String path, Class<? extends Configuration> clazz, Configuration instance,
                                                             Storage storage, boolean forceLoad, boolean lang, boolean aon, LoadOrder order) {
        try {
            AtlantisConfig config = AtlantisConfig.getInstance(modID);
            // Calling getGSON here freezes this mod's builder. Listeners of the Register event may
            // change the path before init uses it.
            Config<T> specific = new Config<>(config, modID, clazz.getCanonicalName(), config.getGSON(), (T) instance, (Class<T>) clazz, storage, forceLoad, lang, aon, order);
            ConfigEvent.Register<T> event = new ConfigEvent.Register<>(specific, path);
            Atlantis.EVENT_BUS.post(event);
            specific.init(event.getPath());
            // A local or anonymous class has no canonical name, so this put gets a null key and
            // ConcurrentHashMap throws.
            config.configs.put(clazz.getCanonicalName(), specific);
            CLASS_TO_MOD.put(clazz, modID);
            if(specific.isPlayerData()) PLAYER_CONFIGS.add((Config<? extends PlayerData>) specific);
        } catch(Exception e) {
            // Any failure is only logged. The class stays unregistered, so later lookups of it
            // throw from getConfig.
            AtlantisLogger.info("Failed to instantiate new " + modID + ":" + clazz.getSimpleName() + ".");
            e.printStackTrace();
        }
    }


    @Deprecated
    protected static <T extends Configuration> T get(String modID, Class<? extends T> clazz) {
        AtlantisConfig instance = AtlantisConfig.getInstance(modID);
        // Before ready, this blocks on a direct read of this one class.
        if(!instance.ready) return AtlantisConfig.getDuringRegistration(modID, clazz);
        Config<T> config = instance.getConfig(clazz.getCanonicalName());
        return config.get();
    }

    @Deprecated
    protected static <T extends Configuration> T getOrElse(String modID, Class<? extends T> clazz, T orElse) {
        AtlantisConfig instance = AtlantisConfig.getInstance(modID);
        // Unlike get, returns orElse instead of blocking while not ready, and also when the config
        // holds null.
        if(instance == null || !instance.ready) return orElse;
        Config<T> config = instance.getConfig(clazz.getCanonicalName());
        T result = config.get();
        return result == null ? orElse : result;
    }

    @Deprecated
    protected static <T extends Configuration> Collection<T> getAll(String modID, Class<? extends T> clazz) {
        String className = clazz.getCanonicalName();
        Config<T> config = AtlantisConfig.getInstance(modID).getConfig(className);
        // Spins without sleeping and checks isBusy once every 2000 iterations. count starts at
        // 2000, so an idle config returns on the first check; the waiting message is logged once.
        boolean first = true;
        int count = 2000;
        while(true) {
            if(count >= 2000) {
                if(!config.isBusy()) break;
                if(first) {
                    AtlantisLogger.info(modID + ":" + className + " is busy, waiting.");
                    first = false;
                }
                count = 0;
            }
            count++;
        }
        return config.getAll();
    }

    @Deprecated
    protected static boolean isBusy(String modID) {
        AtlantisConfig instance = AtlantisConfig.getInstance(modID);
        // Until postRegistration has run, the whole mod counts as busy.
        if(!instance.ready) return true;
        for(Config<?> config : instance.configs.values()) if(config.isBusy()) return true;
        return false;
    }

    @Deprecated
    protected static void enqueue(String modID, Runnable task) {
        // While the mod is busy, tasks are collected. When idle, the task runs on the calling
        // thread.
        if(isBusy(modID)) AtlantisConfig.getInstance(modID).schedule(task, () -> isBusy(modID));
        else task.run();
    }

    /**
     * Collects a task. The first one collected starts a single repeating poll, which takes all
     * collected tasks out and runs them in order once busy is false; a task collected while they
     * run starts the next poll.
     */
    void schedule(Runnable task, BooleanSupplier busy) {
        synchronized(this.scheduledTasks) {
            // An empty list means no poll is pending, so only the first task starts one. That poll
            // uses the first task's busy check for every task it later runs.
            if(this.scheduledTasks.isEmpty()) {
                this.scheduledTasks.add(task);
                Atlantis.THREAD_POOL.repeatUntilComplete(() -> {
                    // Returning false leaves the tasks queued for the next poll.
                    if(busy.getAsBoolean()) return false;
                    List<Runnable> tasks;
                    synchronized(this.scheduledTasks) {
                        // Tasks are taken out under the lock but run outside it, so other threads
                        // can queue while they run.
                        tasks = Lists.newArrayList(this.scheduledTasks);
                        this.scheduledTasks.clear();
                    }
                    for(Runnable scheduledTask : tasks) scheduledTask.run();
                    return true;
                }, Settings.getSettings().getScheduledTaskDelay());
            } else {
                this.scheduledTasks.add(task);
            }
        }
    }

    @Deprecated
    protected static <T extends Configuration> boolean isBusy(String modID, Class<T> clazz) {
        // Asks only this class's Config and ignores the registry's ready flag.
        Config<T> config = AtlantisConfig.getInstance(modID).getConfig(clazz.getCanonicalName());
        return config.isBusy();
    }

    @Deprecated
    protected static <T extends Configuration> void enqueue(String modID, Class<? extends T> clazz, Consumer<Collection<T>> task) {
        Config<T> config = AtlantisConfig.getInstance(modID).getConfig(clazz.getCanonicalName());
        // The task goes through the config's runTask and receives its collection of values.
        config.runTask(task);
    }

    @Deprecated
    protected static <T extends Configuration> void put(String modID, Class<? extends T> clazz, T instance) {
        Config<T> config = AtlantisConfig.getInstance(modID).getConfig(clazz.getCanonicalName());
        config.put(instance);
    }

    @Deprecated
    protected static <T extends Configuration> Text format(String modID, Class<T> clazz, String key, Object... args) {
        Config<T> config = AtlantisConfig.getInstance(modID).getConfig(clazz.getCanonicalName());
        // Classes without lang support return empty text rather than failing.
        return config.isLang() ? config.format(key, args) : Text.empty();
    }

    @Deprecated
    protected static <T extends Configuration> CompletableFuture<T> getFor(String modID, Class<? extends T> clazz, UUID uuid) {
        Config<T> config = AtlantisConfig.getInstance(modID).getConfig(clazz.getCanonicalName());
        return config.get(AtlantisConfig.copyUUID(uuid));
    }

    @Deprecated
    protected static <T extends Configuration> CompletableFuture<T> getForOrPut(String modID, Class<? extends T> clazz, UUID uuid, Supplier<T> orElse) {
        Config<T> config = AtlantisConfig.getInstance(modID).getConfig(clazz.getCanonicalName());
        // A null result is replaced by orElse's value, which is stored with put and saved inside
        // thenApply.
        return config.get(AtlantisConfig.copyUUID(uuid)).thenApply(t -> {
            if(t == null) {
                t = orElse.get();
                config.put(t);
                t.save();
            }
            return t;
        });
    }

    @Deprecated
    protected static <T extends Configuration> CompletableFuture<T> remove(String modID, Class<? extends T> clazz, UUID uuid) {
        Config<T> config = AtlantisConfig.getInstance(modID).getConfig(clazz.getCanonicalName());
        return config.remove(AtlantisConfig.copyUUID(uuid));
    }

    @Deprecated
    protected static <T extends Configuration> CompletableFuture<T> remove(String modID, Class<? extends T> clazz, String name) {
        Config<T> config = AtlantisConfig.getInstance(modID).getConfig(clazz.getCanonicalName());
        return config.remove(name);
    }

    @Deprecated
    protected static <T extends Configuration> T getFor(String modID, Class<? extends T> clazz, String name) {
        Config<T> config = AtlantisConfig.getInstance(modID).getConfig(clazz.getCanonicalName());
        return config.get(name);
    }

    @Deprecated
    protected static <T extends Configuration> T getFor(String modID, Class<? extends T> clazz, Player player) {
        Config<T> config = AtlantisConfig.getInstance(modID).getConfig(clazz.getCanonicalName());
        return config.get(player);
    }

    @Deprecated
    protected static <T extends Configuration> void load(String modID, Class<? extends T> clazz) {
        Config<T> config = AtlantisConfig.getInstance(modID).getConfig(clazz.getCanonicalName());
        config.read();
    }

    @Deprecated
    protected static <T extends Configuration> void save(String modID, Class<? extends T> clazz) {
        // Lookup and write both run on the pool, so an unregistered class fails there rather than
        // in the caller.
        Atlantis.THREAD_POOL.submit(() -> {
            Config<T> config = AtlantisConfig.getInstance(modID).getConfig(clazz.getCanonicalName());
            config.write();
        });
    }

    @Deprecated
    protected static <T extends Configuration> void save(String modID, T data) { AtlantisConfig.save(modID, data, false); }

    @Deprecated
    protected static <T extends Configuration> void save(String modID, T data, boolean immediate) {
        Runnable writeTask = () -> {
            // Looked up by the runtime class of data, so a subclass instance needs its own
            // registration.
            Config<T> config = AtlantisConfig.getInstance(modID).getConfig(data.getClass().getCanonicalName());
            config.write(data, immediate);
        };
        // Player data is written on the calling thread; everything else is handed to the pool.
        if(data instanceof PlayerData) writeTask.run();
        else Atlantis.THREAD_POOL.submit(writeTask);
    }

    @Deprecated
    protected static void loadAll(String modID, DataType type) {
        // DataType.isValid selects the configs to read. Each read is started without waiting on
        // its result.
        for(Config<?> config : AtlantisConfig.getInstance(modID).configs.values())
            if(type.isValid(config)) config.read();
    }

    @Deprecated
    protected static void saveAll(String modID, DataType type) {
        // The whole loop runs as one pool task and writes the matching configs one after another.
        Atlantis.THREAD_POOL.submit(() -> {
            for(Config<?> config : AtlantisConfig.getInstance(modID).configs.values())
                if(type.isValid(config)) config.write();
        });
    }

    public <T extends Configuration> Config<T> getConfig(String key) {
        // Unregistered keys throw NullPointerException with the key in the message. The cast to
        // Config<T> is unchecked.
        return (Config<T>) Objects.requireNonNull(this.configs.get(key), "Invalid configuration type " + key);
    }

    public void destruct() {
        // Affects only this mod's registered configs.
        this.configs.values().forEach(Config::destruct);
    }

    protected static UUID copyUUID(UUID uuid) {
        // Builds an equal but separate UUID from the two halves of the bits.
        return new UUID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    public static String getModForClass(Class<? extends Configuration> clazz) {
        // Null for classes that were never registered.
        return CLASS_TO_MOD.get(clazz);
    }

    public static void onPlayerJoin(ServerPlayer player) {
        // Runs for the player-data configs of every mod.
        for(Config<?> config : PLAYER_CONFIGS) config.getStorage().onPlayerJoin(config, player);
    }

    public static void onPlayerLeave(ServerPlayer player) {
        for(Config<?> config : PLAYER_CONFIGS) config.getStorage().onPlayerLeave(config, player);
    }

    /**
     * Starts asyncSave on every config of every mod's registry.
     */
    protected static void asyncSave() { for(AtlantisConfig instance : INSTANCES.values()) instance.asyncSaveInner(); }
    public void asyncSaveInner() { for(Config<?> config : configs.values()) config.asyncSave(); }
}
