/*
 * Static lookups between dimension names, registry keys and the running server's levels. String
 * names go through dimension to become keys, and level turns a key into an Optional ServerLevel
 * from the current server. levels and levelIDs list everything that server holds.
 */
package de.norrerex.atlantis.util.level;

import com.google.common.collect.Lists;

import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.server.ServerUtils;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

public class LevelUtils {
    private LevelUtils() {ExceptionUtils.throwCannotInstantiateClassException();}

    public static ServerLevel overworld() {return ServerUtils.server().m_129783_();}

    public static ResourceKey<Level> dimension(String dimension) {
        // An empty name yields a null key without any parse attempt, which is how LazyLevel ends
        // up with a null key.
        if (dimension.isEmpty()) return null;
        return dimension(new ResourceLocation(dimension));
    }

    public static ResourceKey<Level> dimension(ResourceLocation key) {return ResourceKey.m_135785_(Registries.f_256858_, key);}

    /**
     * Empty when the server has no level under the key.
     */
    public static Optional<ServerLevel> level(ResourceKey<Level> key) {return Optional.ofNullable(ServerLifecycleHooks.getCurrentServer().m_129880_(key));}

    public static Optional<ServerLevel> level(String key) {return level(dimension(key));}

    public static List<ServerLevel> levels() {
        List<ServerLevel> levels = Lists.newArrayList();
        // Copied into a fresh list, so callers can change it without touching the server's
        // collection.
        for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
            levels.add(level);
        }
        return levels;
    }

    public static List<String> levelIDs() {
        List<String> levels = Lists.newArrayList();
        for (Level level : levels()) {
            // Each entry is the key's location in namespace:path form.
            levels.add(level.m_46472_().m_135782_().toString());
        }
        return levels;
    }
}
