// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** The generator of the vanilla overworld, nether and end (plain in the stand-in). */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public NoiseBasedChunkGenerator(BiomeSource biomeSource) { super(biomeSource); }
}
