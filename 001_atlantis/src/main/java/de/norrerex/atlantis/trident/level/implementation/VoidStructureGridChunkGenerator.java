/*
 * A flat generator that places one named structure at chunks on a square grid.
 * getGeneratorSettings gives the base an empty structure set and no decoration features. The
 * structure is looked up in a registry on first use. m_255037_ builds and hands on a start only at
 * chunks whose two tested position fields are both multiples of chunkOffset.
 */
package de.norrerex.atlantis.trident.level.implementation;

import com.google.common.collect.Lists;

import de.norrerex.atlantis.trident.level.TridentLevel;
import de.norrerex.atlantis.util.server.ServerUtils;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.common.util.Lazy;

public class VoidStructureGridChunkGenerator extends TridentChunkGenerator {

    private final int chunkOffset;
    private final Lazy<Structure> structureLazy;

    public VoidStructureGridChunkGenerator(int chunkOffset, String structure) {
        // The settings helper must be static because no instance member can be used before super()
        // returns. It reads TridentLevel's biome registry, so that registry must be available when
        // a generator is built.
        super(getGeneratorSettings());
        this.chunkOffset = chunkOffset;
        // The name is parsed inside the lambda, so a malformed ResourceLocation string fails at
        // the first get(), not in this constructor.
        this.structureLazy = Lazy.of(() -> ServerUtils.registry(Registries.f_256944_).m_7745_(new ResourceLocation(structure)));
    }

    private static FlatLevelGeneratorSettings getGeneratorSettings() {
        Registry<Biome> biomes = TridentLevel.getBiomeRegistry();
        Optional<HolderSet<StructureSet>> baseStructures = Optional.of(HolderSet.m_205809_());
        List<Holder<PlacedFeature>> decoration = Lists.newArrayList();
        // get() assumes the biome lookup found a holder; an empty result throws here.
        return new FlatLevelGeneratorSettings(baseStructures, biomes.m_203636_(Biomes.f_48173_).get(), decoration);
    }

    @Override
    public void m_255037_(RegistryAccess registries, ChunkGeneratorStructureState state, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager tpl) {
        ChunkPos pos = chunk.m_7697_();
        // With chunkOffset 4, fields (8, -12) both leave remainder 0 and get a structure, while
        // (6, 0) does not. A zero chunkOffset makes % throw ArithmeticException.
        if ((pos.f_45578_ % this.chunkOffset) == 0 && (pos.f_45579_ % this.chunkOffset) == 0) {
            SectionPos section = SectionPos.m_175562_(chunk);
            Structure structure = this.structureLazy.get();

            // The predicate b -> true accepts every biome holder, so biome never blocks the start.
            StructureStart start = structure.m_226596_(registries, this, super.f_62137_, state.m_255046_(), tpl, state.m_254887_(), pos, 0, chunk, b -> true);
            // The start is handed to structureManager with this chunk's section; off-grid chunks
            // record nothing.
            structureManager.m_220516_(section, structure, start, chunk);
        }
    }
}
