/*
 * Holds the calls that reference Pixelmon types and is built only when Pixelmon is present.
 * Constructing it creates the listener, which registers on Pixelmon's bus at once. Its methods add
 * Gson adapters for LazyPokemonSpecification and Pokemon, and hand Pixelmon's bus to
 * OccasionManager.
 */
package de.norrerex.atlantis.pixelmon;

import com.google.gson.GsonBuilder;
import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import de.norrerex.atlantis.occasion.OccasionManager;
import de.norrerex.atlantis.pixelmon.util.LazyPokemonSpecification;
import de.norrerex.atlantis.pixelmon.util.PokemonTypeAdapter;

public class PixelmonProxy {
    private final PixelmonListener listener;

    public PixelmonProxy() {
        this.listener = new PixelmonListener();
    }

    public PixelmonListener getListener() {
        return listener;
    }

    public void registerTypeAdapters(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapter(LazyPokemonSpecification.class, new LazyPokemonSpecification.TypeAdapter())
        .registerTypeAdapter(Pokemon.class, new PokemonTypeAdapter());
    }

    public void registerEventBus() {
        OccasionManager.registerEventBus(Pixelmon.EVENT_BUS);
    }
}
