/*
 * Stores a ParsedItemStack in JSON as the text it was parsed from. Serializing writes
 * originalString() rather than describing the stack anew, so the saved value is exactly the string
 * first given to the parser. Deserializing parses it again through ParsedItemStack.of, and
 * non-primitive JSON makes getAsJsonPrimitive throw.
 */
package de.norrerex.atlantis.file.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.norrerex.atlantis.util.item.ParsedItemStack;

import java.lang.reflect.Type;

public class ParsedItemStackTypeAdapter implements JsonSerializer<ParsedItemStack>, JsonDeserializer<ParsedItemStack> {

    @Override
    public ParsedItemStack deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return ParsedItemStack.of(json.getAsJsonPrimitive().getAsString());
    }

    @Override
    public JsonElement serialize(ParsedItemStack src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.originalString());
    }
}
