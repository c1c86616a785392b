/*
 * Serves one biome holder for every position: the override returns the stored holder whatever x, y
 * and z are, and the same holder is given to the FixedBiomeSource base.
 */
package de.norrerex.atlantis.trident.level.implementation;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;

public class TridentBiomeContainer extends FixedBiomeSource {
    private final Holder<Biome> biome;

    public TridentBiomeContainer(Holder<Biome> biome) {
        super(biome);
        this.biome = biome;
    }

    public Holder<Biome> m_203495_(int x, int y, int z) {
        return this.biome;
    }
}
