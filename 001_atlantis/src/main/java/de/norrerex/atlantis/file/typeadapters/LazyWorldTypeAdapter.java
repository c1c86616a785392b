/*
 * Converts LazyLevel values to and from a single JSON string for Gson. Serializing writes the
 * string of func_240901_a_() taken from the level's registry key. Deserializing passes whatever
 * string it reads straight to the LazyLevel constructor, so both directions must use the same
 * string format for a saved level to load back.
 */
package de.norrerex.atlantis.file.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.norrerex.atlantis.util.level.LazyLevel;

import java.lang.reflect.Type;

public class LazyWorldTypeAdapter implements JsonSerializer<LazyLevel>, JsonDeserializer<LazyLevel> {

    @Override
    public LazyLevel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new LazyLevel(json.getAsString());
    }

    @Override
    public JsonElement serialize(LazyLevel src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getKey().func_240901_a_().toString());
    }
}
