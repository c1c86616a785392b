// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import net.minecraft.nbt.CompoundTag;

/**
 * A Pokemon as the stand-in knows it: species, level and shininess.
 */
public class Pokemon {
    private Species species;
    private int level = 5;
    private boolean shiny = false;

    public Pokemon(Species species) {
        this.species = species;
    }

    public Species getSpecies() {
        return this.species;
    }

    public void setSpecies(Species species) {
        this.species = species;
    }

    public int getPokemonLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isShiny() {
        return this.shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    /**
     * Writes only species, level and shininess, unlike Pixelmon's Pokemon, which also saves moves,
     * stats, owner and the rest of its data.
     */
    public CompoundTag writeToNBT(CompoundTag nbt) {
        nbt.m_128359_("Species", this.species.getName());
        nbt.m_128405_("Level", this.level);
        nbt.m_128379_("IsShiny", this.shiny);
        return nbt;
    }

    /**
     * An unknown species reads as MissingNo.
     */
    public Pokemon readFromNBT(CompoundTag nbt) {
        this.species = PixelmonSpecies.get(nbt.m_128461_("Species")).orElse(PixelmonSpecies.MISSINGNO).getValueUnsafe();
        if (nbt.m_128441_("Level")) {
            this.level = nbt.m_128451_("Level");
        }
        this.shiny = nbt.m_128451_("IsShiny") != 0;
        return this;
    }

    @Override
    public String toString() {
        return "Pokemon{" + this.species + ", lvl " + this.level + (this.shiny ? ", shiny" : "") + "}";
    }
}
