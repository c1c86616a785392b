/*
 * Stores a PlayerReference in JSON as its UUID string. Serializing writes uuid().toString(), the
 * canonical hyphenated form, which UUID.fromString reads back before PlayerReference.get resolves
 * the reference. A malformed string makes fromString throw IllegalArgumentException, and
 * deserialize does not catch it.
 */
package de.norrerex.atlantis.file.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.norrerex.atlantis.util.entity.PlayerReference;

import java.lang.reflect.Type;
import java.util.UUID;

public class PlayerReferenceTypeAdapter implements JsonSerializer<PlayerReference>, JsonDeserializer<PlayerReference> {

    @Override
    public PlayerReference deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return PlayerReference.get(UUID.fromString(json.getAsString()));
    }

    @Override
    public JsonElement serialize(PlayerReference src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.uuid().toString());
    }
}
