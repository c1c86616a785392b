/*
 * Keeps a Pokémon as its NBT string, which is the form written to JSON, and builds the Pokemon
 * object from that string only when first asked. An empty string means no Pokémon. Equality,
 * hashing and toString all go through getUUID, which may trigger that parse.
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

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.util.java.UUIDUtils;

import java.lang.reflect.Type;
import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.JsonToNBT;

public class StoredPokemon {

    private String nbt;
    private Pokemon pokemon;

    public StoredPokemon() {
        this((Pokemon) null);
    }

    public StoredPokemon(Pokemon pokemon) {
        this.setPokemon(pokemon);
    }

    public StoredPokemon(String nbt) {
        this.nbt = nbt;
    }

    /**
     * The string is taken from the Pokémon at this moment. Later changes to the object do not
     * reach nbt, and nbt is what serialize writes.
     */
    public void setPokemon(Pokemon pokemon) {
        if (pokemon == null) {
            this.nbt = "";
            this.pokemon = null;
        } else {
            this.nbt = pokemon.writeToNBT(new CompoundNBT()).toString();
            this.pokemon = pokemon;
        }
    }

    public void clear() {
        this.setPokemon(null);
    }

    /**
     * A parse failure is logged and null is returned. Because pokemon stays null, the parse is
     * tried again on the next call.
     */
    public Pokemon getActualPokemon() {
        if (this.isEmpty()) return null;
        if (this.pokemon == null) {
            try {
                pokemon = PokemonFactory.create(JsonToNBT.func_180713_a(nbt));
            } catch (CommandSyntaxException e) {
                AtlantisLogger.warn("Failed to read Pokémon: {}", nbt);
            }
        }
        return pokemon;
    }

    public boolean isEmpty() {
        return this.nbt.isEmpty();
    }

    /**
     * Every slot gets its own empty instance rather than null.
     */
    public static StoredPokemon[] emptyArrayOfSize(int size) {
        StoredPokemon[] pokemon = new StoredPokemon[size];
        for (int i = 0; i < pokemon.length; i++) {
            pokemon[i] = new StoredPokemon();
        }

        return pokemon;
    }

    public UUID getUUID() {
        Pokemon actual = this.getActualPokemon();
        // Empty or unreadable entries all report the zeroed UUID, so equals treats any two of them
        // as equal and they share one hash code.
        return actual == null ? UUIDUtils.ZEROED_UUID : actual.getUUID();
    }

    @Override
    public int hashCode() {
        return getUUID().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StoredPokemon)) {
            return false;
        }

        return this.getUUID().equals(((StoredPokemon) obj).getUUID());
    }

    @Override
    public String toString() {
        return "StoredPokemon(" + this.getUUID() + ")";
    }

    public static class TypeAdapter implements JsonSerializer<StoredPokemon>, JsonDeserializer<StoredPokemon> {

        @Override
        public StoredPokemon deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // JSON null maps to an empty holder; any other element is taken as the NBT string
            // through getAsString.
            if (json.isJsonNull()) {
                return new StoredPokemon();
            }
            return new StoredPokemon(json.getAsString());
        }

        @Override
        public JsonElement serialize(StoredPokemon src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.nbt);
        }
    }
}
