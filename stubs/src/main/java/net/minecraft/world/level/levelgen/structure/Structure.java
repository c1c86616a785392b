// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** World generation is plain in the stand-in. */
public abstract class Structure {
    /** generate */
    public StructureStart m_226596_(RegistryAccess registries, ChunkGenerator generator, BiomeSource biomeSource, RandomState randomState, StructureTemplateManager templates, long seed, ChunkPos pos, int references, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        // Every argument is ignored, while Minecraft's method returns StructureStart.INVALID_START
        // when it finds no valid generation point and otherwise builds pieces.
        return new StructureStart();
    }
}
