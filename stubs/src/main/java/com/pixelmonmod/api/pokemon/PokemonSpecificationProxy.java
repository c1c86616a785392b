// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.api.pokemon;

import com.pixelmonmod.api.AbstractSpecification;
import com.pixelmonmod.api.parsing.ParseAttempt;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.api.registries.RegistryValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Parses the stand-in's spec grammar, one requirement per argument: a species name (any case),
 * "lvl:N" or "level:N", "shiny" or "shiny:true|false". Anything else is an error.
 */
public class PokemonSpecificationProxy {
    public static ParseAttempt<PokemonSpecification> create(String... args) {
        List<AbstractSpecification.Requirement<Pokemon>> requirements = new ArrayList<>();
        List<String> accepted = new ArrayList<>();
        try {
            for (String arg : args) {
                if (arg.isEmpty()) {
                    continue;
                }
                int colon = arg.indexOf(':');
                String key = (colon < 0 ? arg : arg.substring(0, colon)).toLowerCase(Locale.ROOT);
                String value = colon < 0 ? null : arg.substring(colon + 1);
                switch (key) {
                    case "lvl", "level" -> {
                        if (value == null) {
                            return ParseAttempt.error("Missing level in '" + arg + "'");
                        }
                        int level = Integer.parseInt(value);
                        requirements.add(pokemon -> pokemon.setLevel(level));
                    }
                    case "shiny" -> {
                        boolean shiny = value == null || Boolean.parseBoolean(value);
                        requirements.add(pokemon -> pokemon.setShiny(shiny));
                    }
                    default -> {
                        Optional<RegistryValue<Species>> species = colon < 0 ? PixelmonSpecies.get(arg) : Optional.empty();
                        if (species.isEmpty()) {
                            return ParseAttempt.error("Unknown species or requirement '" + arg + "'");
                        }
                        Species found = species.get().getValueUnsafe();
                        requirements.add(pokemon -> pokemon.setSpecies(found));
                    }
                }
                accepted.add(arg);
            }
        } catch (NumberFormatException e) {
            return ParseAttempt.exception(e);
        }
        return ParseAttempt.success(new PokemonSpecification(String.join(" ", accepted), requirements));
    }
}
