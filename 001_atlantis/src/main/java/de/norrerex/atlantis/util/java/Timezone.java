/*
 * Keeps a zone id string and resolves it to a ZoneId lazily, with a Gson adapter that stores the
 * id as a plain JSON string.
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
import java.time.LocalDateTime;
import java.time.ZoneId;

import net.minecraftforge.common.util.Lazy;

public class Timezone {
    private final String id;
    private final Lazy<ZoneId> zone;

    private Timezone(String id) {
        this.id = id;
        // ZoneId.of runs once, on the first zone() or now() call, so an unknown id such as
        // "Mars/Base" throws a DateTimeException there rather than in of() or while reading JSON.
        this.zone = Lazy.of(() -> ZoneId.of(id));
    }

    public static Timezone of(String zone) {
        return new Timezone(zone);
    }

    public ZoneId zone() {
        return zone.get();
    }

    public String id() {
        return id;
    }

    public LocalDateTime now() {
        // Returns the wall-clock date and time in this zone, without the offset attached.
        return LocalDateTime.now(zone());
    }

    public static class TypeAdapter implements JsonSerializer<Timezone>, JsonDeserializer<Timezone> {

        @Override
        public Timezone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Timezone.of(json.getAsString());
        }

        @Override
        public JsonElement serialize(Timezone src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.id());
        }
    }
}
