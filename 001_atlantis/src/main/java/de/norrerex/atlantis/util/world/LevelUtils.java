/*
 * Static helpers that turn dimension names into world registry keys and look up loaded worlds
 * through Forge's current-server hook. The private constructor throws, so the class cannot be
 * instantiated even by reflection.
 */
package de.norrerex.atlantis.util.world;

import com.google.common.collect.Lists;

import de.norrerex.atlantis.util.server.ServerUtils;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class LevelUtils {

    private LevelUtils() {
        throw new IllegalStateException("Cannot instantiate this class");
    }

    public static ServerWorld getOverworld() {
        return ServerUtils.getServer().func_241755_D_();
    }

    public static RegistryKey<World> getDimension(String dimension) {
        // An empty name returns null rather than a key. Other names are parsed as
        // ResourceLocations, so a name without a namespace falls under "minecraft".
        if (dimension.isEmpty()) return null;
        return getDimension(new ResourceLocation(dimension));
    }

    public static RegistryKey<World> getDimension(ResourceLocation key) {
        return RegistryKey.func_240903_a_(Registry.field_239699_ae_, key);
    }

    public static Optional<World> getLevel(RegistryKey<World> key) {
        // Empty when the running server has no world under the key.
        return Optional.ofNullable(ServerLifecycleHooks.getCurrentServer().func_71218_a(key));
    }

    public static Optional<World> getLevel(String key) {
        return getLevel(getDimension(key));
    }

    public static List<World> getLevels() {
        // Copies the server's worlds into a new list that callers may change freely.
        List<World> worlds = Lists.newArrayList();
        for (ServerWorld world : ServerLifecycleHooks.getCurrentServer().func_212370_w()) {
            worlds.add(world);
        }
        return worlds;
    }

    public static List<String> getLevelIDs() {
        List<String> worlds = Lists.newArrayList();
        for (World world : getLevels()) {
            // Each entry is the world key's location in "namespace:path" form.
            worlds.add(world.func_234923_W_().func_240901_a_().toString());
        }
        return worlds;
    }
}
