/*
 * Gives each mod a facade over its AtlantisConfig, where configs are addressed by class rather
 * than by name. of(modID) caches one Impl per mod. Each Impl turns a class into its cached
 * canonical name and asks the internal AtlantisConfig for the matching Config. Reads depend on
 * internal.ready: before it is set, get does a blocking read, and getOrElse returns the default.
 * Most saves are queued on Atlantis.THREAD_POOL, and the format methods return empty text unless
 * the config is a lang config.
 */
package de.norrerex.atlantis.file;

import com.google.common.collect.Maps;
import com.google.gson.GsonBuilder;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.datatypes.Data;
import de.norrerex.atlantis.file.datatypes.PlayerData;
import de.norrerex.atlantis.playerdata.UUIDNameCache;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.text.Text;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class AtlantisConfigProxy {
    /**
     * A concurrent map, so of can be called from any thread; computeIfAbsent creates at most one
     * Impl per mod ID.
     */
    private static final Map<String, Impl> IMPLEMENTATIONS = Maps.newConcurrentMap();

    private AtlantisConfigProxy() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    public static Impl of(String modID) {
        return IMPLEMENTATIONS.computeIfAbsent(modID, Impl::new);
    }

    public static class Impl {
        private final AtlantisConfig internal;
        /**
         * Canonical names are the keys passed to internal.getConfig; caching avoids computing them
         * again through reflection on every call.
         */
        private final Map<Class<?>, String> canonicalNameCache = Maps.newConcurrentMap();

        private Impl(String modID) {
            internal = AtlantisConfig.getInstance(modID);
        }

        private String getCanonicalName(Class<?> clazz) {
            // Class.getCanonicalName gives null for local and anonymous classes, and
            // computeIfAbsent stores no entry for a null result.
            return canonicalNameCache.computeIfAbsent(clazz, Class::getCanonicalName);
        }

        public <T extends Configuration> Config<T> getConfig(Class<T> clazz) {
            return internal.getConfig(this.getCanonicalName(clazz));
        }

        public void registerTypeAdapters(Consumer<GsonBuilder> consumer) {
            internal.registerTypeAdapters(consumer);
        }

        public <T extends Configuration> void addPutListener(Class<? extends T> clazz, Function<T, Boolean> listener) {
            // Unchecked cast that lets the listener be typed against T.
            Config<T> config = getConfig((Class<T>) clazz);
            config.addPutListener(listener);
        }

        public <T extends Configuration> T get(Class<? extends T> clazz) {
            // Before the mod's configs are ready, get reads the config synchronously instead of
            // returning the stored value.
            if (!internal.ready) return this.getDuringRegistration(clazz);
            return getConfig(clazz).get();
        }

        public <T extends Configuration> T getDuringRegistration(Class<? extends T> clazz) {
            Config<T> config = getConfig((Class<T>) clazz);
            try {
                // Waits for the read to finish; when it yields false, the config is written out
                // before the lang keys are remapped. An interrupted or failed read is logged and
                // null is returned.
                boolean result = config.read(true).get();
                if (!result) config.write();
                config.remapLang();
                return config.get();
            } catch (ExecutionException | InterruptedException e) {
                AtlantisLogger.error("Failed immediate read of {}!", config.getName());
            }
            return null;
        }

        public <T extends Configuration> T getOrElse(Class<? extends T> clazz, T orElse) {
            // The default is returned both while configs are not ready and when the stored value
            // is null.
            if (internal == null || !internal.ready) return orElse;
            T result = getConfig(clazz).get();
            return result == null ? orElse : result;
        }

        public <T extends Configuration> T getOrElse(T orElse) {
            // The key is the runtime class of the default, so a subclass instance looks up the
            // subclass's config.
            return getOrElse((Class<T>) orElse.getClass(), orElse);
        }

        public <T extends Configuration> Collection<T> getAll(Class<? extends T> clazz) {
            String className = this.getCanonicalName(clazz);
            Config<T> config = internal.getConfig(className);
            // Makes the busy message appear at most once per call.
            boolean first = true;
            // Spin until the config is no longer busy, checking once every 2000 iterations.
            for (int count = 2000; true; count++) {
                if (count >= 2000) {
                    if (!config.isBusy()) return config.getAll();
                    if (first) {
                        AtlantisLogger.info(config.getName() + " is busy, waiting.");
                        first = false;
                    }
                    count = 0;
                }
            }
        }

        public boolean isBusy() {
            // Not ready counts as busy, and one busy config makes the whole mod busy.
            if (!internal.ready) return true;
            for (Config<?> config : internal.configs.values()) {
                if (config.isBusy()) return true;
            }
            return false;
        }

        public void enqueue(Runnable task) {
            // While busy, the task is queued on the mod's config and run once nothing is busy
            // (AtlantisConfig.schedule). When not busy, the task runs at once on the caller's thread.
            if (isBusy()) {
                internal.schedule(task, this::isBusy);
            } else {
                task.run();
            }
        }

        public <T extends Configuration> boolean isBusy(Class<T> clazz) {
            // Not ready also counts as busy here, even when this one config is idle.
            return !internal.ready || internal.getConfig(this.getCanonicalName(clazz)).isBusy();
        }

        public <T extends Configuration> void enqueue(Class<T> clazz, Consumer<Collection<T>> task) {
            this.getConfig(clazz).runTask(task);
        }

        public <T extends Configuration> void put(Class<? extends T> clazz, T instance) {
            // The key is the declared class given by the caller, which may differ from the
            // instance's runtime class.
            internal.getConfig(this.getCanonicalName(clazz)).put(instance);
        }

        public <T extends Configuration> void put(T instance) {
            this.put((Class<T>) instance.getClass(), instance);
        }

        public <T extends Configuration> Text format(Class<T> clazz, String key, Object... args) {
            Config<T> config = getConfig(clazz);
            if (config.isLang()) {
                return config.format(key, args);
            }
            return Text.empty();
        }

        public <T extends Configuration> Text formatPositive(Class<T> clazz, String key, Object... args) {
            Config<T> config = getConfig(clazz);
            if (config.isLang()) {
                // The prefix key is formatted without arguments, and the message for key is
                // appended after it.
                return config.format("prefixPositive").append(config.format(key, args));
            }
            return Text.empty();
        }

        public <T extends Configuration> Text formatNeutral(Class<T> clazz, String key, Object... args) {
            Config<T> config = getConfig(clazz);
            if (config.isLang()) {
                return config.format("prefixNeutral").append(config.format(key, args));
            }
            return Text.empty();
        }

        public <T extends Configuration> Text formatNegative(Class<T> clazz, String key, Object... args) {
            Config<T> config = getConfig(clazz);
            if (config.isLang()) {
                return config.format("prefixNegative").append(config.format(key, args));
            }
            return Text.empty();
        }

        public <T extends Configuration> CompletableFuture<T> getFor(Class<T> clazz, UUID uuid) {
            // The UUID goes through AtlantisConfig.copyUUID before the lookup.
            return getConfig(clazz).get(AtlantisConfig.copyUUID(uuid));
        }

        public <T extends Configuration> CompletableFuture<T> getForOrPut(Class<T> clazz, UUID uuid, Supplier<T> orElse) {
            Config<T> config = getConfig(clazz);
            // If the lookup completes with null, the supplied instance is put, saved and returned.
            // This happens inside thenApply, on whichever thread completes the lookup.
            return getConfig(clazz).get(AtlantisConfig.copyUUID(uuid)).thenApply(instance -> {
                if (instance == null) {
                    instance = orElse.get();
                    config.put(instance);
                    instance.save();
                }
                return instance;
            });
        }

        public <T extends Configuration> CompletableFuture<T> remove(Class<T> clazz, PlayerReference player) {
            return remove(clazz, player.uuid());
        }

        public <T extends Configuration> CompletableFuture<T> remove(Class<T> clazz, ServerPlayer player) {
            return remove(clazz, player.m_20148_());
        }

        public <T extends Configuration> CompletableFuture<T> remove(Class<T> clazz, UUID uuid) {
            return getConfig(clazz).remove(AtlantisConfig.copyUUID(uuid));
        }

        public <T extends Configuration> CompletableFuture<T> remove(Class<T> clazz, String name) {
            return getConfig(clazz).remove(name);
        }

        public <T extends Configuration> CompletableFuture<T> getFor(Class<T> clazz, String name) {
            Config<T> config = getConfig(clazz);
            // For player data, the name is first turned into a UUID through UUIDNameCache. For
            // other configs, the name map is read directly, and the result is an already-completed
            // future that holds null when the name is absent.
            if (config.isPlayerData()) {
                return config.get(UUIDNameCache.get(name));
            }
            return CompletableFuture.completedFuture(config.getNameDataMap().get(name));
        }

        public <T extends Configuration> CompletableFuture<T> getFor(Class<T> clazz, PlayerReference player) {
            // Unlike the UUID overload, the player's UUID is passed without copyUUID.
            return getConfig(clazz).get(player.uuid());
        }

        public <T extends Configuration> CompletableFuture<T> getFor(Class<T> clazz, ServerPlayer player) {
            return getConfig(clazz).get(player.m_20148_());
        }

        public <T extends Configuration> void load(Class<T> clazz) {
            internal.getConfig(this.getCanonicalName(clazz)).read();
        }

        public <T extends Configuration> void save(Class<T> clazz) {
            // Only queues the write and returns before it happens.
            Atlantis.THREAD_POOL.submit(() -> internal.getConfig(this.getCanonicalName(clazz)).write());
        }

        public <T extends Configuration> void save(T data) {
            save(data, false);
        }

        /**
         * PlayerData is written on the caller's thread; every other config write is queued on the
         * pool. The immediate flag is passed on to write.
         */
        public <T extends Configuration> void save(T data, boolean immediate) {
            Runnable writeTask = () -> internal.getConfig(this.getCanonicalName(data.getClass()))
                                                   .write(data, immediate);
            if (data instanceof PlayerData) {
                writeTask.run();
            } else {
                Atlantis.THREAD_POOL.submit(writeTask);
            }
        }

        public void loadAll(DataType type) {
            // For example, DATA sets only the data flag, so only configs whose value is Data but
            // not PlayerData are read.
            boolean configuration = type == DataType.ALL || type == DataType.CONFIGURATION;
            boolean data = type == DataType.ALL || type == DataType.ALL_DATA || type == DataType.DATA;
            boolean playerData = type == DataType.ALL || type == DataType.ALL_DATA || type == DataType.PLAYER_DATA;
            for (Config<?> config : internal.configs.values()) {
                // A value that is not Data counts as configuration, Data that is not PlayerData
                // counts as data, and PlayerData counts as player data.
                if ((!(config.get() instanceof Data) && configuration) || (!(config.get() instanceof PlayerData) &&
                                                                                   config.get() instanceof Data && data) || (
                        config.get() instanceof PlayerData && playerData)) config.read();
            }
        }

        public void saveAll(DataType type) {
            // Both the filtering and all the writes run as one pool task, so saveAll returns
            // before anything is written.
            Atlantis.THREAD_POOL.submit(() -> {
                boolean configuration = type == DataType.ALL || type == DataType.CONFIGURATION;
                boolean data = type == DataType.ALL || type == DataType.ALL_DATA || type == DataType.DATA;
                boolean playerData = type == DataType.ALL || type == DataType.ALL_DATA || type == DataType.PLAYER_DATA;
                for (Config<?> config : internal.configs.values()) {
                    if ((!(config.get() instanceof Data) && configuration) || (!(config.get() instanceof PlayerData) &&
                                                                                       config.get() instanceof Data && data) || (
                            config.get() instanceof PlayerData && playerData)) config.write();
                }
            });
        }
    }
}
