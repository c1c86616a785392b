// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** A registry kept in insertion order, looked up by location, by key and by value. */
public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    /**
     * The lifecycle is ignored, unlike vanilla, which keeps one for the registry and one for each
     * entry.
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) { this.key = key; }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public synchronized Holder.Reference<T> m_255290_(ResourceKey<T> key, T value, Lifecycle lifecycle) {
        if (byLocation.containsKey(key.m_135782_())) throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        Holder.Reference<T> holder = new Holder.Reference<>(key, value);
        byLocation.put(key.m_135782_(), holder);
        byValue.put(value, holder);
        return holder;
    }

    public Holder.Reference<T> register(ResourceLocation location, T value) {
        return m_255290_(ResourceKey.m_135785_(key, location), value, Lifecycle.stable());
    }

    @Override
    public synchronized T m_7745_(ResourceLocation location) {
        Holder.Reference<T> holder = location == null ? null : byLocation.get(location);
        return holder == null ? null : holder.get();
    }

    @Override
    public synchronized ResourceLocation m_7981_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.m_205785_().m_135782_();
    }

    public synchronized Optional<Holder.Reference<T>> holder(T value) { return Optional.ofNullable(byValue.get(value)); }

    @Override
    public synchronized Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        return Optional.ofNullable(byLocation.get(key.m_135782_()));
    }

    public synchronized boolean containsKey(ResourceLocation location) { return byLocation.containsKey(location); }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        for (Holder.Reference<T> holder : byLocation.values()) values.add(holder.get());
        return values.iterator();
    }
}
