/*
 * Holds a formula as the raw text from a config, with nothing parsed. toString gives back the same
 * text, and the nested Gson adapter writes and reads it as one JSON string.
 */
package de.norrerex.atlantis.util.java.math;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A formula as written in a config, kept as its string.
 */
public class Formula {

    private final String formula;

    public Formula(String formula) {
        this.formula = formula;
    }

    @Override
    public String toString() {
        return this.formula;
    }

    /**
     * Stores a formula as its plain string.
     */
    public static class TypeAdapter implements JsonSerializer<Formula>, JsonDeserializer<Formula> {

        @Override
        public Formula deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsString fails on a JSON object or array, so the config value must be a string or
            // a number.
            return new Formula(json.getAsString());
        }

        @Override
        public JsonElement serialize(Formula src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes the text exactly as it was read, so "x*2" round-trips unchanged.
            return new JsonPrimitive(src.formula);
        }
    }
}
