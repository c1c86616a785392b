/*
 * Gson adapter that stores a Pokémon as a single JSON string of NBT text. serialize writes the
 * Pokémon into a fresh CompoundTag and stringifies it. deserialize parses that text with
 * TagParser.m_129359_ and rebuilds the Pokémon with PokemonFactory.
 */
package de.norrerex.atlantis.pixelmon.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import de.norrerex.atlantis.AtlantisLogger;

import java.lang.reflect.Type;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public class PokemonTypeAdapter implements JsonDeserializer<Pokemon>, JsonSerializer<Pokemon> {
    @Override
    public Pokemon deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The element is expected to be the string written by serialize.
        String nbt = json.getAsString();
        try {
            return PokemonFactory.create(TagParser.m_129359_(nbt));
        } catch (CommandSyntaxException e){
            AtlantisLogger.error("Failed to read Pokémon data! json = {}", nbt);
            e.printStackTrace();
            // On a syntax error the raw text is logged and a MISSINGNO Pokémon is returned, so the
            // caller still receives a Pokémon rather than an exception.
            return PokemonFactory.create(PixelmonSpecies.MISSINGNO.getValueUnsafe());
        }
    }

    @Override
    public JsonElement serialize(Pokemon src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.writeToNBT(new CompoundTag()).toString());
    }
}
