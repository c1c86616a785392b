/*
 * Maps dimension names to world registry keys and looks up worlds through the server returned by
 * ServerLifecycleHooks, so the world lookups need a running server. getWorlds copies the server's
 * worlds into a new list, and getWorldIDs turns each one back into its key's location string.
 */
package de.norrerex.atlantis.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class WorldUtils {
    public static RegistryKey<World> getDimension(String dimension) {
        // An empty name yields null, and getWorld(String) then passes that null on to the key
        // lookup.
        if (dimension.isEmpty()) return null;
        // ResourceLocation rejects names with characters it does not allow, so such a string
        // throws here.
        return getDimension(new ResourceLocation(dimension));
    }

    public static RegistryKey<World> getDimension(ResourceLocation key) {
        return RegistryKey.func_240903_a_(Registry.field_239699_ae_, key);
    }

    public static Optional<World> getWorld(RegistryKey<World> key) {
        // An unknown key yields an empty Optional rather than an exception.
        return Optional.ofNullable(ServerLifecycleHooks.getCurrentServer().func_71218_a(key));
    }

    public static Optional<World> getWorld(String key) {
        return getWorld(getDimension(key));
    }

    public static List<World> getWorlds() {
        // A fresh list, so callers may change it without touching the server's own collection.
        List<World> worlds = Lists.newArrayList();
        for (ServerWorld world : ServerLifecycleHooks.getCurrentServer().func_212370_w()) {
            worlds.add(world);
        }
        return worlds;
    }

    public static List<String> getWorldIDs() {
        List<String> worlds = Lists.newArrayList();
        for (World world : getWorlds()) {
            // Each entry is the ResourceLocation of the world's registry key, written as text.
            worlds.add(world.func_234923_W_().func_240901_a_().toString());
        }
        return worlds;
    }
}
