/*
 * Names a dimension by its registry key and resolves the matching ServerLevel only when it is
 * first asked for. The key is parsed once at construction through LevelUtils.dimension. getLevel
 * looks up the server's level on demand and caches it. Equality and hashing run through the key's
 * string form, so instances with the same key collapse in hash sets and maps. The nested adapter
 * stores an instance in JSON as just that string.
 */
package de.norrerex.atlantis.util.level;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class LazyLevel {
    private final ResourceKey<Level> key;
    private ServerLevel level = null;

    /**
     * An empty string leaves the key null; such a level prints as "".
     */
    public LazyLevel(String key) {this.key = LevelUtils.dimension(key);}

    public static LazyLevel of(String key) {return new LazyLevel(key);}

    public static LazyLevel of(String mod, String key) {return new LazyLevel(mod + ":" + key);}

    public static LazyLevel of(ResourceLocation location) {return of(location.toString());}

    public static LazyLevel of(ResourceKey<Level> level) {return of(level.m_135782_());}

    public static LazyLevel of(Level level) {return of(level.m_46472_());}

    public ResourceKey<Level> getKey() {return key;}

    public ServerLevel getLevel() {
        // Only a found level is cached; when the lookup is empty the field stays null and the next
        // call looks again, so asking before the dimension exists on the server does not pin a
        // null.
        if (level == null) level = LevelUtils.level(key).orElse(null);
        return level;
    }

    /**
     * Compares against the level the entity reports, through the Level branch of equals.
     */
    public boolean contains(Entity entity) {return this.equals(entity.m_9236_());}

    @Override
    public int hashCode() {return toString().hashCode();}

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Level) return ((Level) obj).m_46472_().compareTo(key) == 0;
        if (obj instanceof ResourceKey) return ((ResourceKey<?>) obj).compareTo(key) == 0;
        if (obj instanceof LazyLevel) return obj.toString().equals(this.toString());
        return false;
    }

    @Override
    public String toString() {return key == null ? "" : key.m_135782_().toString();}

    public static class TypeAdapter implements JsonSerializer<LazyLevel>, JsonDeserializer<LazyLevel> {
        @Override
        public LazyLevel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {return new LazyLevel(json.getAsString());}

        @Override
        public JsonElement serialize(LazyLevel src, Type typeOfSrc, JsonSerializationContext context) {return new JsonPrimitive(src.toString());}
    }
}
