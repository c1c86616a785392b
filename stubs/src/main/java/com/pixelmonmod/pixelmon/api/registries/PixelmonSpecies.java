// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.api.registries;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * The stand-in's few species, found by name (any case).
 */
public class PixelmonSpecies {
    /**
     * Holds only these six entries, unlike Pixelmon, whose registry holds every species; any other
     * name finds nothing here.
     */
    private static final Map<String, RegistryValue<Species>> BY_NAME = new LinkedHashMap<>();

    public static final RegistryValue<Species> MISSINGNO = add("MissingNo");
    public static final RegistryValue<Species> BULBASAUR = add("Bulbasaur");
    public static final RegistryValue<Species> CHARMANDER = add("Charmander");
    public static final RegistryValue<Species> SQUIRTLE = add("Squirtle");
    public static final RegistryValue<Species> PIKACHU = add("Pikachu");
    public static final RegistryValue<Species> EEVEE = add("Eevee");

    private static RegistryValue<Species> add(String name) {
        RegistryValue<Species> value = new RegistryValue<>(new Species(name));
        BY_NAME.put(name.toLowerCase(Locale.ROOT), value);
        return value;
    }

    public static Optional<RegistryValue<Species>> get(String name) {
        return Optional.ofNullable(BY_NAME.get(name.toLowerCase(Locale.ROOT)));
    }
}
