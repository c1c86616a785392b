/*
 * Keeps a date-time pattern string and builds its DateTimeFormatter lazily, and its Gson adapter
 * reads and writes the pattern as a plain JSON string.
 */
package de.norrerex.atlantis.util.java;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

import net.minecraftforge.common.util.Lazy;

public class DateTimePattern {
    private final String pattern;
    private final Lazy<DateTimeFormatter> formatter;

    private DateTimePattern(String pattern) {
        this.pattern = pattern;
        // Forge's Lazy builds the formatter once on first get() and reuses it, so an invalid
        // pattern throws IllegalArgumentException only at the first format() or formatter() call,
        // not in of() or during JSON parsing.
        this.formatter = Lazy.of(() -> DateTimeFormatter.ofPattern(pattern));
    }

    public static DateTimePattern of(String pattern) {
        return new DateTimePattern(pattern);
    }

    public String format(TemporalAccessor temporal) {
        // Throws if the temporal lacks a field the pattern needs, e.g. formatting a LocalDate with
        // an hour pattern.
        return formatter.get().format(temporal);
    }

    public DateTimeFormatter formatter() {
        return formatter.get();
    }

    public String pattern() {
        return pattern;
    }

    public static class TypeAdapter implements JsonSerializer<DateTimePattern>, JsonDeserializer<DateTimePattern> {

        @Override
        public DateTimePattern deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return DateTimePattern.of(json.getAsString());
        }

        @Override
        public JsonElement serialize(DateTimePattern src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.pattern());
        }
    }
}
