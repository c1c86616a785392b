package de.norrerex.atlantis.pixelmon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.pixelmon.util.LazyPokemonSpecification;

import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Pokemon specs and Pokemon in config JSON, with the adapters Atlantis puts on every config Gson. */
class PokemonJsonTest {
    @Test
    void specsAndPokemonReadFromJsonAndBadTextFallsBack() {
        StandIn.start();
        GsonBuilder builder = new GsonBuilder();
        AtlantisPixelmon.registerTypeAdapters(builder);
        Gson gson = builder.create();

        LazyPokemonSpecification spec = gson.fromJson("\"Pikachu lvl:30 shiny\"", LazyPokemonSpecification.class);
        assertTrue(spec.isValid());
        assertTrue(Set.of(spec).contains(LazyPokemonSpecification.of("pikachu", "LVL:30", "shiny")));
        Pokemon pokemon = gson.fromJson(gson.toJson(spec.getNewInstance()), Pokemon.class);
        assertEquals("Pikachu", pokemon.getSpecies().getName());
        assertEquals(30, pokemon.getPokemonLevel());
        assertTrue(pokemon.isShiny());

        // A spec that fails to parse gives a Bulbasaur and is not valid; bad Pokemon text gives MissingNo.
        LazyPokemonSpecification bad = LazyPokemonSpecification.of("Pikachu", "lvl:high");
        assertEquals("Bulbasaur", bad.getInstance().getSpecies().getName());
        assertFalse(bad.isValid());
        assertEquals("MissingNo", gson.fromJson("\"{Species:\"", Pokemon.class).getSpecies().getName());
    }
}
