// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.levelgen.flat;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public record FlatLevelGeneratorSettings(Optional<HolderSet<StructureSet>> structureOverrides, Holder<Biome> biome, List<Holder<PlacedFeature>> lakes, List<FlatLayerInfo> layers) {
    public FlatLevelGeneratorSettings(Optional<HolderSet<StructureSet>> structureOverrides, Holder<Biome> biome, List<Holder<PlacedFeature>> lakes) {
        this(structureOverrides, biome, lakes, List.of());
    }

    /** withBiomeAndLayers */
    public FlatLevelGeneratorSettings m_254853_(List<FlatLayerInfo> layers, Optional<HolderSet<StructureSet>> structureOverrides, Holder<Biome> biome) {
        // The layers are only copied, and no per-height block states are built from them as
        // Minecraft's updateLayers does.
        return new FlatLevelGeneratorSettings(structureOverrides, biome, lakes, List.copyOf(layers));
    }
}
