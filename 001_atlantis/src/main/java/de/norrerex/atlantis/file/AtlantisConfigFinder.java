/*
 * Finds every class marked with the AtlantisConfig annotation in the mod scan data and queues each
 * one, by mod ID, for later registration with AtlantisConfig. find() matches annotations by their
 * ASM type and loads each class once. It reads the annotation's settings and builds a lazy storage
 * supplier, then creates the config object and stores it in the static INSTANCES map. init() later
 * drains that map: it sorts each mod's entries by load order, registers them, and calls
 * postRegistration once per mod. find must therefore run before init, or init has nothing to
 * register.
 */
package de.norrerex.atlantis.file;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.file.auto.LoadOrder;
import de.norrerex.atlantis.file.auto.NoConfiguration;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.storage.Flatfile;
import de.norrerex.atlantis.file.storage.Storage;
import de.norrerex.atlantis.util.java.ExceptionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.ModFileScanData;

import org.objectweb.asm.Type;

public class AtlantisConfigFinder {
    /**
     * Scanned annotations are compared by ASM type, so classes can be matched without loading them
     * first.
     */
    private static final Type ANNOTATION_TYPE = Type.getType(de.norrerex.atlantis.file.auto.AtlantisConfig.class);
    /**
     * Fallback used whenever the configured storage cannot be built or supplied.
     */
    private static final Supplier<Storage> DEFAULT_STORAGE = Flatfile::new;
    /**
     * Pending entries per mod ID, filled by register and drained by init; a plain HashMap with no
     * locking.
     */
    private static final Map<String, List<AquaConfigInstance<? extends Configuration>>> INSTANCES = Maps.newHashMap();
    private static final AtomicBoolean FOUND = new AtomicBoolean(false);

    private AtlantisConfigFinder() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    public static void find() {
        // getAndSet checks and sets in one atomic step, so only the first call to find scans, even
        // if two threads race.
        if (!FOUND.getAndSet(true)) {
            List<ModFileScanData.AnnotationData> annotations = ModList.get().getAllScanData().stream()
                    .map(ModFileScanData::getAnnotations)
                    .flatMap(Collection::stream)
                    .filter(annotation -> ANNOTATION_TYPE.equals(annotation.annotationType()))
                    .toList();

            // Shared by all scan calls within one find, so a type named by several annotations is
            // loaded only once.
            Map<Type, Class<? extends Configuration>> classCache = Maps.newHashMap();
            annotations.stream().filter(annotation -> ANNOTATION_TYPE.equals(annotation.annotationType()))
                    .forEach(data -> scan(classCache, data.clazz(), data.annotationData()));
        }
    }

    private static void scan(Map<Type, Class<? extends Configuration>> classCache, Type type, Map<String, Object> data) {
        Class<? extends Configuration> clazz;

        if (classCache.containsKey(type)) {
            clazz = classCache.get(type);
        } else {
            try {
                // Passing false loads the class without running its static initializers; a class
                // that cannot be found is skipped with nothing logged.
                clazz = (Class<? extends Configuration>) Class.forName(type.getClassName(), false,
                        AtlantisConfigFinder.class.getClassLoader());
                classCache.put(type, clazz);
            } catch (ClassNotFoundException | ClassCastException ignored) {
                return;
            }
        }
        // The annotation values are read by reflection from the loaded class.
        register(clazz.getAnnotation(de.norrerex.atlantis.file.auto.AtlantisConfig.class), clazz);
    }

    private static void register(de.norrerex.atlantis.file.auto.AtlantisConfig data, Class<? extends Configuration> clazz) {
        final String modID = data.modID();
        final String path = data.path();
        final LoadOrder loadOrder = data.loadOrder();
        final boolean forceLoad = data.forceLoad();
        final boolean lang = data.lang();
        // A path ending in the AON extension turns this on even when the annotation flag is false.
        final boolean aon = data.aon() || path.endsWith(FileExtensions.AON);
        Supplier<Storage> storageSupplier;
        Class<? extends Configuration> storageProviderClass = data.storageProviderClass();
        String storageProviderMethod = data.storageProviderMethod();
        // If the provider class is left as NoConfiguration or the method name is empty, storage
        // comes from the annotation's storage class; otherwise it comes from calling the named
        // method on that provider config.
        if (storageProviderClass.equals(NoConfiguration.class) || storageProviderMethod.isEmpty()) {
            // Nothing is built here; each call to get creates a new storage, and init0 makes that
            // call once per entry at registration time.
            storageSupplier = () -> {
                Class<? extends Storage> storageClass = data.storage();
                try {
                    return storageClass.getDeclaredConstructor().newInstance();
                } catch (ExceptionInInitializerError | InstantiationException | IllegalAccessException |
                         NoSuchMethodException | InvocationTargetException e) {
                    AtlantisLogger.error("Failed to instantiate new storage " + storageClass.getSimpleName() + ", using default.");
                }
                // Reached only when the constructor throws; the error is logged and a Flatfile is
                // returned instead.
                return DEFAULT_STORAGE.get();
            };
        } else {
            storageSupplier = () -> {
                try {
                    // Runs when init0 calls the supplier, so only entries earlier in the sorted
                    // list have been registered by then.
                    Configuration storageProvider = AtlantisConfig.get(modID, storageProviderClass);
                    try {
                        Method method = storageProvider.getClass().getDeclaredMethod(storageProviderMethod);
                        return (Storage) method.invoke(storageProvider);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        // If the no-argument method is missing or its call fails, a
                        // one-String-parameter overload is tried with the mod ID as the argument.
                        Method method = storageProvider.getClass().getDeclaredMethod(storageProviderMethod, String.class);
                        return (Storage) method.invoke(storageProvider, modID);
                    }
                } catch (ClassCastException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    // Catches failures of the second attempt, and a ClassCastException when the
                    // method returns something other than a Storage.
                    AtlantisLogger.error("Failed to supply storage from {}#{}, using default.", storageProviderClass.getSimpleName(), storageProviderMethod);
                    return DEFAULT_STORAGE.get();
                }
            };
        }

        try {
            // The AquaConfigInstance constructor creates the config object right away; if that
            // throws, nothing is added for this class and only an error is logged.
            INSTANCES.computeIfAbsent(modID, key -> Lists.newArrayList())
                    .add(new AquaConfigInstance<>(loadOrder, path, clazz, storageSupplier, forceLoad, lang, aon));
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            AtlantisLogger.error("Failed to instantiate new " + modID + ":" + path + " with zero-args constructor.");
        }
    }

    /**
     * init(false) registers only the "atlantis" entries and removes them, so a later init(true)
     * does not register them again. init(true) then registers every other mod's entries and
     * empties the map.
     */
    @Deprecated
    public static void init(boolean all) {
        List<AquaConfigInstance<? extends Configuration>> atlantis = INSTANCES.remove("atlantis");
        if (atlantis != null) init0("atlantis", atlantis);
        if (all) {
            for (Map.Entry<String, List<AquaConfigInstance<? extends Configuration>>> entry : INSTANCES.entrySet()) {
                init0(entry.getKey(), entry.getValue());
            }
            clearInstances();
        }
    }

    private static void init0(String modID, List<AquaConfigInstance<? extends Configuration>> instances) {
        // List.sort is stable, so entries with the same LoadOrder keep the order in which they
        // were discovered.
        instances.sort(Comparator.comparingInt(item -> item.order.ordinal()));
        for (AquaConfigInstance<? extends Configuration> instance : instances) {
            AtlantisConfig.register(modID, instance.path, instance.clazz, instance.instance, instance.storage.get(), instance.forceLoad, instance.lang, instance.aon, instance.order);
        }
        // Called once per mod, after all of that mod's entries are registered.
        AtlantisConfig.postRegistration(modID);
    }

    private static void clearInstances() {
        INSTANCES.clear();
    }

    /**
     * One pending registration; its config object already exists, while its storage is built only
     * when init0 asks for it.
     */
    private static class AquaConfigInstance<T extends Configuration> {
        private final LoadOrder order;
        private final String path;
        private final Class<T> clazz;
        private final T instance;
        private final Supplier<Storage> storage;
        private final boolean forceLoad;
        private final boolean lang;
        private final boolean aon;

        public AquaConfigInstance(LoadOrder order, String path, Class<T> clazz, Supplier<Storage> storage, boolean forceLoad, boolean lang, boolean aon) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            this.order = order;
            this.path = path;
            this.clazz = clazz;
            this.instance = clazz.getDeclaredConstructor().newInstance();
            this.storage = storage;
            this.forceLoad = forceLoad;
            this.lang = lang;
            this.aon = aon;
        }
    }
}
