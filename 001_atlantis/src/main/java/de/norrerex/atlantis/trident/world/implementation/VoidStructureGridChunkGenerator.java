/*
 * Generates chunks with no blocks and places starts of one named structure on a square grid of
 * chunks. chunkOffset sets the grid spacing, and the structure id is resolved from Forge's
 * structure registry on first use. Only a chunk whose x and z are both multiples of chunkOffset
 * gets a start. There the structure start is created from the chunk coordinates and seed, its
 * pieces are generated with this generator, and the start is recorded in the structure manager for
 * that chunk.
 */
package de.norrerex.atlantis.trident.world.implementation;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import de.norrerex.atlantis.trident.world.TridentLevel;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.MutableBoundingBox;
import net.minecraft.util.math.SectionPos;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.Biomes;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.FlatGenerationSettings;
import net.minecraft.world.gen.feature.NoFeatureConfig;
import net.minecraft.world.gen.feature.structure.Structure;
import net.minecraft.world.gen.feature.structure.StructureManager;
import net.minecraft.world.gen.feature.structure.StructureStart;
import net.minecraft.world.gen.feature.template.TemplateManager;
import net.minecraft.world.gen.settings.DimensionStructuresSettings;
import net.minecraftforge.common.util.Lazy;
import net.minecraftforge.registries.ForgeRegistries;

public class VoidStructureGridChunkGenerator extends TridentChunkGenerator {
    private final int chunkOffset;
    private final Lazy<Structure<NoFeatureConfig>> structureLazy;

    public VoidStructureGridChunkGenerator(int chunkOffset, String structure) {
        // The empty layer list means no blocks are placed; the biome supplier matches the one the
        // superflat generator uses.
        super(new FlatGenerationSettings(TridentLevel.getBiomeRegistry(), new DimensionStructuresSettings(Optional.empty(), ImmutableMap.of()), Lists.newArrayList(), false, false, Optional.of((Supplier<Biome>) () -> TridentLevel.getBiomeRegistry().func_230516_a_(Biomes.field_185440_P))));
        this.chunkOffset = chunkOffset;
        // Lazy, so the registry lookup runs only when the first grid chunk needs it; the cast to
        // Structure<NoFeatureConfig> is not checked at this point.
        this.structureLazy = Lazy.of(() -> (Structure<NoFeatureConfig>) ForgeRegistries.STRUCTURE_FEATURES.getValue(new ResourceLocation(structure)));
    }

    @Override
    public void func_242707_a(DynamicRegistries registries, StructureManager structureManager, IChunk chunk, TemplateManager templateManager, long seed) {
        ChunkPos pos = chunk.func_76632_l();
        // chunkOffset must be nonzero, since % by zero throws ArithmeticException. Java's % keeps
        // the sign, but exact multiples still give 0: with chunkOffset 4, chunks (0,0), (4,-8) and
        // (-4,4) get a start, and (2,0) does not.
        if(pos.field_77276_a % this.chunkOffset == 0 && pos.field_77275_b % this.chunkOffset == 0) {
            Structure<NoFeatureConfig> structure = this.structureLazy.get();
            // The start is created from this chunk's coordinates and the world seed passed in.
            StructureStart<NoFeatureConfig> start = structure.func_214557_a().create(structure, pos.field_77276_a, pos.field_77275_b, MutableBoundingBox.func_78887_a(), 0, seed);
            // Pieces are generated with this generator and the biome from its flat settings, the
            // same single biome the biome containers use.
            start.func_230364_a_(registries, this, templateManager, pos.field_77276_a, pos.field_77275_b, this.func_236073_g_().func_82648_a(), NoFeatureConfig.field_236559_b_);
            // Records the start in the structure manager for this chunk at section y 0.
            structureManager.func_235014_a_(SectionPos.func_218156_a(pos, 0), structure, start, chunk);
        }
    }
}
