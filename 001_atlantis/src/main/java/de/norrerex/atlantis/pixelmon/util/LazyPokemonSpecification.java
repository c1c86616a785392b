/*
 * Holds a Pokémon spec string and defers parsing, Pokémon creation and sprite rendering until they
 * are first asked for, caching each result in a field. getSpec parses the string and substitutes a
 * default spec when parsing reports an error or exception. getRequirementCount reads the parsed
 * spec's private requirements list by reflection and reports zero after a failed parse, which
 * makes isValid false. Equality and hashing compare only the raw string, ignoring case. The nested
 * TypeAdapter lets Gson store an instance as its plain spec string.
 */
package de.norrerex.atlantis.pixelmon.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pixelmonmod.api.AbstractSpecification;
import com.pixelmonmod.api.parsing.ParseAttempt;
import com.pixelmonmod.api.pokemon.PokemonSpecification;
import com.pixelmonmod.api.pokemon.PokemonSpecificationProxy;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.util.helpers.SpriteItemHelper;

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.util.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class LazyPokemonSpecification {

    /**
     * Substitute spec for unparsable strings, created once when the class loads.
     */
    private static final PokemonSpecification DEFAULT_SPEC = PokemonSpecificationProxy.create("Bulbasaur").get();
    private static final Field REQUIREMENTS_FIELD;

    static {
        try {
            // If AbstractSpecification has no field with this name, class initialisation fails
            // with a RuntimeException.
            REQUIREMENTS_FIELD = AbstractSpecification.class.getDeclaredField("requirements");
            REQUIREMENTS_FIELD.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    private final String specString;
    private ParseAttempt<PokemonSpecification> attempt = null;
    private PokemonSpecification spec = null;
    private Pokemon instance = null;
    private ItemStack sprite = null;
    /**
     * -1 marks "not counted yet"; it stays -1 if the reflective read fails, so the count is
     * retried on the next call.
     */
    private int requirementCount = -1;

    private LazyPokemonSpecification(String spec) {
        this.specString = spec;
    }

    public static LazyPokemonSpecification of(String... specs) {
        return new LazyPokemonSpecification(TextUtils.concat(specs));
    }

    public PokemonSpecification getSpec() {
        // After a failed parse, spec holds DEFAULT_SPEC and is non-null, so each instance parses
        // its string only once.
        if(attempt == null || spec == null) {
            // Each space-separated token becomes its own argument, for example "pikachu lvl:5"
            // becomes ["pikachu", "lvl:5"].
            attempt = PokemonSpecificationProxy.create(specString.split(" "));
            if (attempt.wasError()) {
                AtlantisLogger.error("Failed to lazily parse spec '{}' with error '{}'", specString, attempt.getError());
                spec = DEFAULT_SPEC;
            } else if (attempt.wasExceptional()) {
                AtlantisLogger.error("Failed to lazily parse spec '{}' with exception '{}'", specString, attempt.getException());
                spec = DEFAULT_SPEC;
            } else {
                spec = attempt.get();
            }
        }
        return spec;
    }

    public int getRequirementCount() {
        if(requirementCount == -1) {
            try {
                // getSpec runs first, which guarantees attempt is set before it is checked on the
                // next line.
                List<?> requirements = (List<?>) REQUIREMENTS_FIELD.get(getSpec());
                // A failed parse counts as zero even though DEFAULT_SPEC's requirements were just
                // read, so the fallback never makes an instance valid.
                requirementCount = attempt.wasError() || attempt.wasExceptional() ? 0 : requirements.size();
            } catch (IllegalAccessException ignored) {

            }
        }
        return requirementCount;
    }

    public Pokemon getInstance() {
        if (instance == null) {
            // One Pokémon is shared by all getInstance callers; use getNewInstance for an
            // independent one.
            instance = getNewInstance();
        }
        return instance;
    }

    public Pokemon getNewInstance() {
        return PokemonFactory.create(getSpec());
    }

    public ItemStack getSprite() {
        if(sprite == null) {
            // The sprite is rendered once from the shared instance and kept for later calls.
            sprite = SpriteItemHelper.getPhoto(getInstance());
        }
        return sprite.m_41777_();
    }

    public boolean isValid() {
        // An empty string fails without parsing. Otherwise the count forces a parse, and a count
        // of -1 from a failed reflective read also fails.
        return !specString.isEmpty() && getRequirementCount() > 0;
    }

    public String getSpecString() {
        return specString;
    }

    @Override
    public int hashCode() {
        // Lower-casing keeps the hash consistent with the case-insensitive comparison in equals.
        return specString.toLowerCase().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj instanceof LazyPokemonSpecification other) {
            return specString.equalsIgnoreCase(other.specString);
        } else if (obj instanceof PokemonSpecification) {
            // A PokemonSpecification is compared by its toString text.
            return specString.equalsIgnoreCase(obj.toString());
        }
        return false;
    }

    @Override
    public String toString() {
        return "LazyPokemonSpecification{" + specString + "}";
    }

    /**
     * Stores an instance as a JSON string primitive holding the spec string. Reading it back goes
     * through of, so parsing stays deferred after loading.
     */
    public static class TypeAdapter implements JsonSerializer<LazyPokemonSpecification>, JsonDeserializer<LazyPokemonSpecification> {

        @Override
        public LazyPokemonSpecification deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return LazyPokemonSpecification.of(json.getAsString());
        }

        @Override
        public JsonElement serialize(LazyPokemonSpecification src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getSpecString());
        }
    }

}
