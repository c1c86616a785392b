// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.api.pokemon;

import com.pixelmonmod.api.AbstractSpecification;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.List;

public class PokemonSpecification extends AbstractSpecification<Pokemon> {
    public PokemonSpecification(String text, List<Requirement<Pokemon>> requirements) {
        super(text, requirements);
    }
}
