/*
 * Flat chunk generator variant that reports its own empty structure settings instead of those in
 * the settings it was built with. It fills each chunk's biomes with a TridentBiomeContainer
 * holding only the settings' biome, and it leaves the structure-start step empty.
 * VoidStructureGridChunkGenerator extends it and replaces that last step.
 */
package de.norrerex.atlantis.trident.world.implementation;

import com.google.common.collect.ImmutableMap;

import java.util.Optional;

import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.FlatChunkGenerator;
import net.minecraft.world.gen.FlatGenerationSettings;
import net.minecraft.world.gen.feature.structure.StructureManager;
import net.minecraft.world.gen.feature.template.TemplateManager;
import net.minecraft.world.gen.settings.DimensionStructuresSettings;

public class TridentChunkGenerator extends FlatChunkGenerator {
    /**
     * Built per instance with no entries, so the structures in the FlatGenerationSettings passed
     * in are never reported through func_235957_b_.
     */
    private final DimensionStructuresSettings structures = new DimensionStructuresSettings(Optional.empty(), ImmutableMap.of());

    public TridentChunkGenerator(FlatGenerationSettings settings) {
        super(settings);
    }

    @Override
    public DimensionStructuresSettings func_235957_b_() {
        return this.structures;
    }

    @Override
    public void func_242706_a(Registry<Biome> biomes, IChunk chunk) {
        ((ChunkPrimer) chunk).func_225548_a_(new TridentBiomeContainer(biomes, new Biome[]{this.func_236073_g_().func_82648_a()}));
    }

    @Override
    public void func_242707_a(DynamicRegistries registries, StructureManager structureManager, IChunk chunk, TemplateManager templateManager, long seed) {
        // No-op, stop structure from generating
    }
}
