/*
 * Flat chunk generator that reports structure settings built from an empty Optional and an empty
 * map. It gives every chunk a TridentBiomeContainer holding the single biome returned by
 * func_236073_g_().func_82648_a(), so every position in the chunk resolves to that biome.
 */
package de.norrerex.atlantis.trident.world;

import com.google.common.collect.ImmutableMap;

import java.util.Optional;

import net.minecraft.util.registry.Registry;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.FlatChunkGenerator;
import net.minecraft.world.gen.FlatGenerationSettings;
import net.minecraft.world.gen.settings.DimensionStructuresSettings;

public class TridentChunkGenerator extends FlatChunkGenerator {
    private final DimensionStructuresSettings structures = new DimensionStructuresSettings(Optional.empty(),
        ImmutableMap.of());

    public TridentChunkGenerator(FlatGenerationSettings flatGenerationSettings) {
        super(flatGenerationSettings);
    }

    @Override
    public DimensionStructuresSettings func_235957_b_() {
        return this.structures;
    }


    /**
     * The chunk must be a ChunkPrimer; any other IChunk makes the cast throw ClassCastException.
     */
    @Override
    public void func_242706_a(Registry<Biome> registry, IChunk chunk) {
        ((ChunkPrimer)chunk).func_225548_a_(new TridentBiomeContainer(registry, new Biome[]{func_236073_g_().func_82648_a()}));
    }
}
