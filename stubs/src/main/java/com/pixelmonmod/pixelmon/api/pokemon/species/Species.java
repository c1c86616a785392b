// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.api.pokemon.species;

public class Species {
    private final int dex;
    private final String name;

    public Species(int dex, String name) {
        this.dex = dex;
        this.name = name;
    }

    public int getDex() {
        return this.dex;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
