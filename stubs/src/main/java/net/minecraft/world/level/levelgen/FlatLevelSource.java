// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

public class FlatLevelSource extends ChunkGenerator {
    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
        super(new FixedBiomeSource(settings.biome()));
        // The settings are stored but never read, while Minecraft's class exposes them through
        // settings().
        this.settings = settings;
    }
}
