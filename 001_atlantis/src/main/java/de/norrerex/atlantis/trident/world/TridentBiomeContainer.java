/*
 * Supplies chunks with a biome container that reports one biome everywhere: position lookups and
 * the id array both use only the first element of the array passed to the constructor.
 */
package de.norrerex.atlantis.trident.world;

import java.util.Arrays;

import net.minecraft.util.IObjectIntIterable;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeContainer;

public class TridentBiomeContainer extends BiomeContainer {
    private final Biome[] biomes;
    private final IObjectIntIterable<Biome> biomeRegistry;
    private final int biomeCount;

    public TridentBiomeContainer(IObjectIntIterable<Biome> biomeRegistry, Biome[] biomesIn) {
        super(biomeRegistry, biomesIn);
        this.biomeRegistry = biomeRegistry;
        this.biomes = biomesIn;
        int i = 0;
        for(Biome biome : biomeRegistry) if (biome != null) ++i;
        this.biomeCount = i;
    }

    /**
     * Fills all field_227049_a_ slots with the registry id of biomes[0]; an empty biome array
     * makes this and the lookup below throw ArrayIndexOutOfBoundsException.
     */
    public int[] func_227055_a_() {
        int[] ints = new int[field_227049_a_];
        // every entry uses the single biome of this container
        Arrays.fill(ints, biomeRegistry.func_148757_b(biomes[0]));
        return ints;
    }

    @Override
    public Biome func_225526_b_(int x, int y, int z) {
        return biomes[0];
    }
}
