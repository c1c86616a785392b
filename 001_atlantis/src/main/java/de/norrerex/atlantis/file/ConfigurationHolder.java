/*
 * Caches one lazily loaded configuration object per configuration class and lets it be dropped and
 * rebuilt. Holders live in a shared concurrent map keyed by class. get first waits on the holder's
 * lock, so a reader does not race a running invalidate, and then returns the lazy value, which is
 * loaded on first use from AtlantisConfigProxy.
 */
package de.norrerex.atlantis.file;

import com.google.common.collect.Maps;

import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.util.java.interfaces.ResettableLazy;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ConfigurationHolder<C extends Configuration> {

    private static final Map<Class<?>, ConfigurationHolder<?>> HOLDERS = Maps.newConcurrentMap();

    private final ReentrantLock lock = new ReentrantLock();
    private final ResettableLazy<C> instance;

    private ConfigurationHolder(String modid, Class<C> type) {
        instance = ResettableLazy.concurrentOf(() -> AtlantisConfigProxy.of(modid).get(type));
    }

    public static <C extends Configuration> ConfigurationHolder<C> of(Class<C> type) {
        return of(AtlantisConfig.getModForClass(type), type);
    }

    /**
     * The map key is the class alone, so modid matters only on the first call for a type. Later
     * calls return the existing holder whatever modid they pass.
     */
    public static <C extends Configuration> ConfigurationHolder<C> of(String modid, Class<C> type) {
        return (ConfigurationHolder<C>)HOLDERS.computeIfAbsent(type, c -> new ConfigurationHolder<C>(modid, (Class<C>)c));
    }

    protected static void invalidateOf(Class<?> type) {
        ConfigurationHolder<?> holder = HOLDERS.get(type);
        if (holder != null) {
            holder.invalidate();
            holder.get(); // Reload
        }
    }

    public C get() {
        lock.lock(); // Wait for thread lock to finish up from probably reloading
        lock.unlock();
        return instance.get();
    }

    public void save() {
        get().save();
    }

    public void invalidate() {
        lock.lock(); // Lock so next thread waits for new instance to be built
        instance.reset();
        lock.unlock();
    }
}
