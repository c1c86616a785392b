/*
 * A Gson adapter that wraps a value as an object with "type", the class name, and "data", its
 * fields. On reading, it loads the class by name and hands the data back to Gson as that class.
 */
package de.norrerex.atlantis.file.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * For fields declared with an interface type: the value is stored with its class name, so it can
 * be read back as that class.
 */
public class InterfaceTypeAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("type", src.getClass().getName());
        // Uses the runtime class, so the concrete fields are written; for an implementation x.Foo,
        // type is "x.Foo" and data holds Foo's fields.
        object.add("data", context.serialize(src, src.getClass()));
        return object;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        String type = object.get("type").getAsString();
        try {
            // A name that cannot be loaded becomes a JsonParseException; a missing "type" key
            // fails with an exception before this point.
            return context.deserialize(object.get("data"), Class.forName(type));
        } catch (ClassNotFoundException e) {
            throw new JsonParseException("Unknown class " + type, e);
        }
    }
}
