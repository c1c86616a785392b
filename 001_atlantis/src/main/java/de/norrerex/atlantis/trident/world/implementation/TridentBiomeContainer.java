/*
 * A biome container that returns the first entry of its biome array for every position. Its
 * serialized form is that one biome's registry id, repeated. The constructor also counts the
 * non-null entries of the registry into biomeCount.
 */
package de.norrerex.atlantis.trident.world.implementation;

import net.minecraft.util.IObjectIntIterable;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeContainer;

public class TridentBiomeContainer extends BiomeContainer {
    private final Biome[] biomes;
    private final IObjectIntIterable<Biome> biomeRegistry;
    private final int biomeCount;

    public TridentBiomeContainer(IObjectIntIterable<Biome> biomeRegistry, Biome[] biomes) {
        super(biomeRegistry, biomes);
        this.biomeRegistry = biomeRegistry;
        this.biomes = biomes;
        int biomeCount = 0;
        for(Biome biome : biomeRegistry) {
            if(biome != null) {
                biomeCount++;
            }
        }
        this.biomeCount = biomeCount;
    }

    @Override
    public int[] func_227055_a_() {
        // The length comes from the parent's field_227049_a_; the biome array needs at least one
        // element, or biomes[0] throws.
        int[] ints = new int[field_227049_a_];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = this.biomeRegistry.func_148757_b(this.biomes[0]);
        }
        return ints;
    }

    @Override
    public Biome func_225526_b_(int x, int y, int z) {
        // x, y and z are ignored.
        return this.biomes[0];
    }
}
