// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.api.pokemon.PokemonSpecification;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import net.minecraft.nbt.CompoundTag;

public class PokemonFactory {
    public static Pokemon create(Species species) {
        return new Pokemon(species);
    }

    public static Pokemon create(CompoundTag nbt) {
        return new Pokemon(PixelmonSpecies.MISSINGNO.getValueUnsafe()).readFromNBT(nbt);
    }

    /**
     * A spec that names no species gives a MissingNo with the spec's other requirements applied.
     */
    public static Pokemon create(PokemonSpecification spec) {
        Pokemon pokemon = new Pokemon(PixelmonSpecies.MISSINGNO.getValueUnsafe());
        spec.apply(pokemon);
        return pokemon;
    }
}
