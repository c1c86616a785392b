// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalLong;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.structure.Structure;

/** The levels of a new world: the server's level registries with the vanilla dimension types, biome and level stems. */
public class WorldDimensions {
    /** The built-in registries plus new dimension type, biome, structure and level stem registries. */
    public static List<Registry<?>> registries() {
        MappedRegistry<DimensionType> types = new MappedRegistry<>(Registries.f_256787_, Lifecycle.stable());
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.f_256952_, Lifecycle.stable());
        MappedRegistry<LevelStem> stems = new MappedRegistry<>(Registries.f_256862_, Lifecycle.stable());
        Holder<Biome> theVoid = biomes.m_255290_(Biomes.f_48173_, new Biome(), Lifecycle.stable());
        // One fixed biome backs all three generators here, while vanilla gives the overworld and
        // nether multi-noise biome sources and the end its own source.
        stem(stems, types, LevelStem.f_63971_, BuiltinDimensionTypes.f_223538_, type(OptionalLong.empty(), -64, 384, 1.0D), theVoid);
        stem(stems, types, LevelStem.f_63972_, BuiltinDimensionTypes.f_223539_, type(OptionalLong.of(18000L), 0, 256, 8.0D), theVoid);
        stem(stems, types, LevelStem.f_63973_, BuiltinDimensionTypes.f_223540_, type(OptionalLong.of(6000L), 0, 256, 1.0D), theVoid);
        List<Registry<?>> registries = new ArrayList<>(BuiltInRegistries.all());
        registries.addAll(List.of(types, biomes, new MappedRegistry<Structure>(Registries.f_256944_, Lifecycle.stable()), stems));
        return registries;
    }

    private static DimensionType type(OptionalLong fixedTime, int minY, int height, double coordinateScale) {
        // Every flag follows fixedTime alone, so unlike vanilla this nether has no ceiling, is not
        // ultra-warm and has logical height 256, this end lets respawn anchors work, and all three
        // share one infiniburn tag and effects location.
        return new DimensionType(fixedTime, fixedTime.isEmpty(), false, false, fixedTime.isEmpty(), coordinateScale, fixedTime.isEmpty(), !fixedTime.isEmpty(), minY, height, height,
                BlockTags.f_13058_, BuiltinDimensionTypes.f_223542_, 0.0F, new DimensionType.MonsterSettings(false, true, ConstantInt.m_146483_(0), 0));
    }

    private static void stem(MappedRegistry<LevelStem> stems, MappedRegistry<DimensionType> types, ResourceKey<LevelStem> key, ResourceKey<DimensionType> typeKey, DimensionType type, Holder<Biome> biome) {
        stems.m_255290_(key, new LevelStem(types.m_255290_(typeKey, type, Lifecycle.stable()), new NoiseBasedChunkGenerator(new FixedBiomeSource(biome))), Lifecycle.stable());
    }
}
