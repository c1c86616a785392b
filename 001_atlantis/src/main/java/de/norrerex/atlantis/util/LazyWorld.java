/*
 * Holds a dimension key parsed from a string and resolves the ServerWorld on the first getWorld
 * call, caching it after that. equals compares the key with another LazyWorld, a RegistryKey, or a
 * World's key.
 */
package de.norrerex.atlantis.util;

import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public class LazyWorld
{
    private final RegistryKey<World> key;
    /**
     * Transient, so the cached world is skipped by serialization. While it is null, getWorld
     * repeats the lookup on each call.
     */
    private transient ServerWorld world = null;

    public LazyWorld(String key)
    {
        this.key = WorldUtils.getDimension(key);
    }

    public static LazyWorld of(String key)
    {
        return new LazyWorld(key);
    }

    public static LazyWorld of(String mod, String key)
    {
        // Joins namespace and path with a colon: of("minecraft", "overworld") builds
        // "minecraft:overworld".
        return new LazyWorld(mod + ":" + key);
    }

    public RegistryKey<World> getKey()
    {
        return key;
    }

    public ServerWorld getWorld()
    {
        if (world == null)
        {
            world = (ServerWorld) WorldUtils.getWorld(this.key).orElse(null);
        }

        return world;
    }

    @Override
    public int hashCode()
    {
        // Hashes the key's string form, the same text toString returns.
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof World)
        {
            return ((World)obj).func_234923_W_().compareTo(this.key) == 0;
        }
        else if (obj instanceof RegistryKey)
        {
            return ((RegistryKey)obj).compareTo(this.key) == 0;
        }
        else if (obj instanceof LazyWorld)
        {
            return ((LazyWorld)obj).getKey().compareTo(this.key) == 0;
        }
        else return false;
    }

    @Override
    public String toString()
    {
        return key.func_240901_a_().toString();
    }
}
