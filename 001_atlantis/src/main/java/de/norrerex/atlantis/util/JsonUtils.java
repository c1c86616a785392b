/*
 * Gson helpers that read an optional field with a fallback and convert collections to JSON arrays
 * and back. Elements that deserialize to null are logged and dropped.
 */
package de.norrerex.atlantis.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.norrerex.atlantis.AtlantisLogger;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class JsonUtils
{
    /**
     * Returns def when the key is absent or holds JSON null. Otherwise the context deserializes
     * the element to the requested type.
     */
    public static <T> T getOrDefault(JsonObject object, String key, Class<T> type, T def, JsonDeserializationContext context)
    {
        if (object.has(key) && !object.get(key).isJsonNull())
        {
            return context.deserialize(object.get(key), type);
        }

        return def;
    }

    /**
     * Keeps the collection's iteration order; an empty collection gives an empty array.
     */
    public static <T> JsonArray serializeList(Collection<T> collection, Function<T, JsonElement> serializer)
    {
        JsonArray array = new JsonArray();

        for (T element : collection)
        {
            array.add(serializer.apply(element));
        }

        return array;
    }

    /**
     * Keeps input order, logs and skips each element whose deserializer returns null, and returns
     * an immutable copy. An empty array yields an empty list.
     */
    public static <T> ImmutableList<T> deserializeList(JsonArray array, Function<JsonElement, T> deserializer)
    {
        List<T> list = Lists.newArrayList();

        for (JsonElement property : array)
        {
            T element = deserializer.apply(property);

            if (element != null)
            {
                list.add(element);
            }
            else
            {
                AtlantisLogger.error("Failed to deserialize list: " + property.toString());
            }
        }

        list.remove(null);

        return ImmutableList.copyOf(list);
    }
}
