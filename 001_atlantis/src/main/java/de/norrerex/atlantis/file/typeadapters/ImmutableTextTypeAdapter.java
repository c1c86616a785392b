/*
 * Converts Text.Immutable values to and from a bare JSON string for Gson. Reading needs a JSON
 * primitive, because getAsJsonPrimitive throws IllegalStateException on an object or array, and it
 * passes the primitive's string form to Text.Immutable.of. Writing stores the value's toString().
 */
package de.norrerex.atlantis.file.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.norrerex.atlantis.util.text.Text;

import java.lang.reflect.Type;

public class ImmutableTextTypeAdapter implements JsonSerializer<Text.Immutable>, JsonDeserializer<Text.Immutable> {

    @Override
    public Text.Immutable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return Text.Immutable.of(json.getAsJsonPrimitive().getAsString());
    }

    @Override
    public JsonElement serialize(Text.Immutable src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }
}
