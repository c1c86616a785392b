/*
 * Stores a dimension key parsed once from a name, and fetches the matching server world only on
 * the first getLevel call, then caches it. Equality accepts a World, a RegistryKey or another
 * LazyLevel, comparing by key. hashCode and toString both come from the key's location string.
 */
package de.norrerex.atlantis.util.world;

import net.minecraft.entity.Entity;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public class LazyLevel {

    private final RegistryKey<World> key;
    /**
     * Transient, so serializers that skip transient fields store only the key. It stays null until
     * a lookup succeeds.
     */
    private transient ServerWorld level = null;

    public LazyLevel(String key) {
        // An empty name gives a null key, and toString then returns "".
        this.key = LevelUtils.getDimension(key);
    }

    public static LazyLevel of(String key) {
        return new LazyLevel(key);
    }

    public static LazyLevel of(String mod, String key) {
        return new LazyLevel(mod + ":" + key);
    }

    public static LazyLevel of(ResourceLocation location) {
        return of(location.toString());
    }

    public static LazyLevel of(RegistryKey<World> level) {
        return of(level.func_240901_a_());
    }

    public static LazyLevel of(World level) {
        return of(level.func_234923_W_());
    }

    public RegistryKey<World> getKey() {
        return key;
    }

    public ServerWorld getLevel() {
        if (level == null) {
            // If no world is loaded under the key, the field stays null and the next call looks it
            // up again.
            this.level = (ServerWorld) LevelUtils.getLevel(key).orElse(null);
        }
        return level;
    }

    public boolean contains(Entity entity) {
        // Passes the entity's world to the World branch of equals.
        return equals(entity.field_70170_p);
    }

    @Override
    public int hashCode() {
        // Built from the same string that LazyLevel-to-LazyLevel equality compares, so equal
        // instances hash alike.
        return this.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof World) {
            return ((World) obj).func_234923_W_().compareTo(key) == 0;
        } else if (obj instanceof RegistryKey) {
            return ((RegistryKey) obj).compareTo(key) == 0;
        } else if (obj instanceof LazyLevel) {
            return obj.toString().equals(this.toString());
        }
        return false;
    }

    @Override
    public String toString() {
        return key == null ? "" : key.func_240901_a_().toString();
    }
}
