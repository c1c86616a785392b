// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.fml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

/** The loader's context of one mod: its mod bus and extension points. get() is the mod being loaded. */
public class ModLoadingContext {
    private static final Map<String, ModLoadingContext> CONTEXTS = new ConcurrentHashMap<>();
    private static volatile ModLoadingContext active;

    private final String modId;
    private final IEventBus modEventBus = BusBuilder.builder().build();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new ConcurrentHashMap<>();

    private ModLoadingContext(String modId) {
        this.modId = modId;
    }

    public static ModLoadingContext get() {
        ModLoadingContext context = active;
        return context != null ? context : of("minecraft");
    }

    /** The context of a mod id (created on first use). */
    public static ModLoadingContext of(String modId) {
        return CONTEXTS.computeIfAbsent(modId, ModLoadingContext::new);
    }

    /** Set by the stand-in server's loader while it works for a mod; null afterwards. */
    public static void setActive(ModLoadingContext context) {
        active = context;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    public <T extends Record> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }
}
