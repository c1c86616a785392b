/*
 * Static helpers for Gson: reading an optional field through a deserialization context with a
 * fallback, and converting between collections and JsonArrays with caller-supplied per-element
 * functions. The list readers share one loop, and the immutable variant builds on the mutable one.
 */
package de.norrerex.atlantis.util.java;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class JsonUtils {

    private JsonUtils() { ExceptionUtils.throwCannotInstantiateClassException(); }

    /////////////////////////////////////////////////////////////////////////////
    //"getOrDefault" Methods                                                   //
    /////////////////////////////////////////////////////////////////////////////

    public static <T> T getOrDefault(JsonObject object, String key, Class<T> type, T def, JsonDeserializationContext context) {
        // A missing key and an explicit JSON null both yield def, so {"a":null} and {} read the
        // same.
        if(object.has(key) && !object.get(key).isJsonNull())
            return context.deserialize(object.get(key), type);
        else return def;
    }

    /**
     * Takes a TypeToken so generic targets such as List<String> keep their type arguments, which a
     * Class cannot carry.
     */
    public static <T> T getOrDefault(JsonObject object, String key, TypeToken<T> type, T def, JsonDeserializationContext context) {
        if(object.has(key) && !object.get(key).isJsonNull())
            return context.deserialize(object.get(key), type.getType());
        else return def;
    }

    /////////////////////////////////////////////////////////////////////////////
    //List serialization / deserialization                                     //
    /////////////////////////////////////////////////////////////////////////////

    public static <T> JsonArray serializeList(Collection<T> collection, Function<T, JsonElement> serializer) {
        JsonArray array = new JsonArray();
        // Elements are written in the collection's iteration order.
        for(T element : collection) array.add(serializer.apply(element));
        return array;
    }

    public static <T> ImmutableList<T> deserializeListImmutable(JsonArray array, Function<JsonElement, T> deserializer) {
        List<T> list = deserializeList(array, deserializer);
        list.remove(null); //remove null if it was added during deserialization!
        return ImmutableList.copyOf(list);
    }

    public static <T> List<T> deserializeList(JsonArray array, Function<JsonElement, T> deserializer) {
        List<T> list = Lists.newArrayList();
        for(JsonElement property : array) {
            T element = deserializer.apply(property);
            // Null results are dropped, so a deserializer can return null to skip an entry, and
            // the list may come out shorter than the array.
            if(element != null) list.add(element);
        }
        return list;
    }

}
