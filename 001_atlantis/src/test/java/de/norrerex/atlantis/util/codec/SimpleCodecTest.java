/*
 * Registers a SimpleCodec for Holder as a Gson serializer and deserializer. It checks that an
 * array field survives a read-write round trip and that a missing key leaves a field at its
 * initial value.
 */
package de.norrerex.atlantis.util.codec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** A mod's own type written and read through a codec, in the mod's Gson. */
class SimpleCodecTest {
    public static class Holder {
        public String[] arr;
        /**
         * Initialized to 2, the value the missing-key test expects to survive.
         */
        public int size = 2;
    }

    static Gson gson(SimpleCodec<Holder> codec) {
        // The serializer fills a fresh JsonObject through the codec, and the deserializer passes
        // the input on as an object, so input that is not a JSON object fails there.
        return new GsonBuilder().registerTypeAdapter(Holder.class, (JsonSerializer<Holder>) (src, type, context) -> {
            JsonObject object = new JsonObject();
            codec.serialize(src, object, context);
            return object;
        }).registerTypeAdapter(Holder.class, (JsonDeserializer<Holder>) (json, type, context) -> codec.deserialize(json.getAsJsonObject(), context)).create();
    }

    @Test
    void anArrayFieldIsWrittenAndReadBack() {
        Gson gson = gson(SimpleCodec.of("holder", Holder.class).withArray("arr", String.class));
        String json = "{\"arr\":[\"a\",\"b\"]}";
        // size is not registered with this codec, so it is absent from the output although the
        // field holds 2.
        assertEquals(json, gson.toJson(gson.fromJson(json, Holder.class)));
    }

    @Test
    void aMissingKeyLeavesTheFieldAtItsDefault() {
        assertEquals(2, gson(SimpleCodec.of("holder", Holder.class).withField("size", int.class)).fromJson("{}", Holder.class).size);
    }
}
