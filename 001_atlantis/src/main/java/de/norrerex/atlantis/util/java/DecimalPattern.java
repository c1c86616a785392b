/*
 * Keeps a DecimalFormat pattern string and builds the formatter on first use, with a Gson adapter
 * that stores the pattern as a plain JSON string.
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
import java.text.DecimalFormat;

import net.minecraftforge.common.util.Lazy;

public class DecimalPattern {
    private final String pattern;
    private final Lazy<DecimalFormat> formatter;

    private DecimalPattern(String pattern) {
        this.pattern = pattern;
        // Built once on first get() and then shared; an invalid pattern throws
        // IllegalArgumentException at the first format() or formatter() call rather than here.
        this.formatter = Lazy.of(() -> new DecimalFormat(pattern));
    }

    public static DecimalPattern of(String pattern) {
        return new DecimalPattern(pattern);
    }

    public String format(long number) {
        // For example the pattern "#,##0.00" formats 1234 as "1,234.00" under an English default
        // locale, since the separator symbols come from the default locale.
        return formatter.get().format(number);
    }

    public String format(double number) {
        return formatter.get().format(number);
    }

    public DecimalFormat formatter() {
        // Returns the shared cached instance, so settings changed on it carry over to later
        // format() calls.
        return formatter.get();
    }

    public String pattern() {
        return pattern;
    }

    public static class TypeAdapter implements JsonSerializer<DecimalPattern>, JsonDeserializer<DecimalPattern> {

        @Override
        public DecimalPattern deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return DecimalPattern.of(json.getAsString());
        }

        @Override
        public JsonElement serialize(DecimalPattern src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.pattern());
        }
    }
}
