/*
 * Keeps three static maps from keys to factory functions that build a chunk generator, structure
 * settings or a dimension type for a given TridentLevel and string arguments. Each register method
 * lowercases namespace and path into a key, stores the function under it and returns the key. Each
 * get method looks the key up and runs the function with the level and args. It returns an empty
 * Optional when the key is unknown or the function returns null, and rewraps any exception as
 * InvalidTridentLevelException. Static initialization first builds a reflective DimensionType
 * factory, then registers the built-in entries whose keys are published as public constants.
 */
package de.norrerex.atlantis.trident.world;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mojang.serialization.Lifecycle;

import de.norrerex.atlantis.trident.world.implementation.TridentChunkGenerator;
import de.norrerex.atlantis.trident.world.implementation.VoidStructureGridChunkGenerator;
import de.norrerex.atlantis.util.level.TridentLevelFunction;
import de.norrerex.atlantis.util.server.ServerUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.function.Supplier;

import net.minecraft.block.Block;
import net.minecraft.block.Blocks;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.DimensionType;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.Biomes;
import net.minecraft.world.biome.ColumnFuzzedBiomeMagnifier;
import net.minecraft.world.biome.IBiomeMagnifier;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.FlatGenerationSettings;
import net.minecraft.world.gen.FlatLayerInfo;
import net.minecraft.world.gen.settings.DimensionStructuresSettings;
import net.minecraftforge.registries.ForgeRegistries;

public class TridentLevelRegistry {
    /**
     * Fallbacks for keys never registered; their null result turns into an empty Optional in the
     * get methods rather than an error.
     */
    private static final TridentLevelFunction<ChunkGenerator> NULL_CHUNK_GENERATOR_FUNCTION = (level, args) -> null;
    private static final TridentLevelFunction<DimensionStructuresSettings> NULL_STRUCTURE_SETTINGS_FUNCTION = (level, args) -> null;
    private static final TridentLevelFunction<DimensionType> NULL_DIMENSION_TYPE_FUNCTION = (level, args) -> null;

    /**
     * Builds a DimensionType through the reflected constructor; only the unique dimension type
     * registration below uses it.
     */
    private static final Supplier<DimensionType> DEFAULT_DIMENSION_TYPE_IMPL;

    /**
     * Keyed by lowercased namespace:path; registering a second function under the same key
     * replaces the first. These are plain HashMaps with no synchronization.
     */
    private static final Map<ResourceLocation, TridentLevelFunction<ChunkGenerator>> CHUNK_GENERATORS;
    private static final Map<ResourceLocation, TridentLevelFunction<DimensionStructuresSettings>> STRUCTURE_SETTINGS;
    private static final Map<ResourceLocation, TridentLevelFunction<DimensionType>> DIMENSION_TYPES;

    public static final ResourceLocation SUPERFLAT_CHUNK_GENERATOR, VOID_STRUCTURE_GRID_CHUNK_GENERATOR;

    public static final ResourceLocation OVERWORLD_DIMENSION_TYPE, UNIQUE_OVERWORLD_DIMENSION_TYPE;

    public static final ResourceLocation NO_STRUCTURES_STRUCTURE_SETTINGS;


    public static void bootstrap() {
        // Just a trigger for static initialization
    }

    /**
     * Throws so that even a reflective call cannot create an instance; every member is static.
     */
    private TridentLevelRegistry() {
        throw new IllegalStateException("Cannot instantiate this class");
    }

    /**
     * Locale.ROOT keeps the lowercasing independent of the default locale; ("Atlantis",
     * "SuperFlat") gives atlantis:superflat.
     */
    private static ResourceLocation makeKey(String namespace, String path) {
        return new ResourceLocation(namespace.toLowerCase(Locale.ROOT), path.toLowerCase(Locale.ROOT));
    }

    /**
     * Callers keep the returned key and pass it to getChunkGenerator or to a TridentLevel builder.
     */
    public static ResourceLocation registerChunkGenerator(String namespace, String path, TridentLevelFunction<ChunkGenerator> chunkGenerator) {
        ResourceLocation key = makeKey(namespace, path);
        CHUNK_GENERATORS.put(key, chunkGenerator);
        return key;
    }

    public static Optional<ChunkGenerator> getChunkGenerator(ResourceLocation key, TridentLevel level, String... args) throws InvalidTridentLevelException {
        try {
            // An unknown key and a function returning null both give Optional.empty(). A thrown
            // exception, such as an ArrayIndexOutOfBoundsException from missing args, is rewrapped
            // with the type label and the key.
            return Optional.ofNullable(CHUNK_GENERATORS.getOrDefault(key, NULL_CHUNK_GENERATOR_FUNCTION).apply(level, args));
        } catch (Exception e) {
            throw new InvalidTridentLevelException("ChunkGenerator", key, e);
        }
    }

    public static ResourceLocation registerStructureSettings(String namespace, String path, TridentLevelFunction<DimensionStructuresSettings> structureSettings) {
        ResourceLocation key = makeKey(namespace, path);
        STRUCTURE_SETTINGS.put(key, structureSettings);
        return key;
    }

    public static Optional<DimensionStructuresSettings> getStructureSettings(ResourceLocation key, TridentLevel level, String... args) throws InvalidTridentLevelException {
        try {
            // Same lookup and wrapping as getChunkGenerator, labelled DimensionStructureSettings.
            return Optional.ofNullable(STRUCTURE_SETTINGS.getOrDefault(key, NULL_STRUCTURE_SETTINGS_FUNCTION).apply(level, args));
        } catch (Exception e) {
            throw new InvalidTridentLevelException("DimensionStructureSettings", key, e);
        }
    }

    public static ResourceLocation registerDimensionType(String namespace, String path, TridentLevelFunction<DimensionType> dimensionType) {
        ResourceLocation key = makeKey(namespace, path);
        DIMENSION_TYPES.put(key, dimensionType);
        return key;
    }

    public static Optional<DimensionType> getDimensionType(ResourceLocation key, TridentLevel level, String... args) throws InvalidTridentLevelException {
        try {
            // Same pattern; for the unique type, each call also writes a new entry into the server
            // registry.
            return Optional.ofNullable(DIMENSION_TYPES.getOrDefault(key, NULL_DIMENSION_TYPE_FUNCTION).apply(level, args));
        } catch (Exception e) {
            throw new InvalidTridentLevelException("DimensionType", key, e);
        }
    }

    static {
        // This block is declared first so DEFAULT_DIMENSION_TYPE_IMPL is assigned before the
        // registrations below can capture it. It makes a new instance on each call, as a registry
        // takes each instance under one key only.
        try {
            // The parameter type list must match the declared constructor exactly. Otherwise
            // NoSuchMethodException is rethrown below and class initialization fails, so every
            // later use of this class fails too.
            Constructor<DimensionType> dimensionTypeConstructor = DimensionType.class.getDeclaredConstructor(OptionalLong.class, boolean.class, boolean.class, boolean.class, boolean.class, double.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class, int.class, IBiomeMagnifier.class, ResourceLocation.class, ResourceLocation.class, float.class);
            // Lets newInstance call the constructor even if it is not public.
            dimensionTypeConstructor.setAccessible(true);
            DEFAULT_DIMENSION_TYPE_IMPL = () -> {
                try {
                    return dimensionTypeConstructor.newInstance(OptionalLong.empty(), true, false, false, true, 1.0D, false, false, true, false, true, 256, ColumnFuzzedBiomeMagnifier.INSTANCE, BlockTags.field_241277_aC_.func_230234_a_(), DimensionType.field_242710_a, 0.0F);
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    // Rethrown unchecked, so a reflective failure escapes the registry function
                    // and getDimensionType reports it as InvalidTridentLevelException.
                    throw new RuntimeException(e);
                }
            };
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    static {
        // Created before any register call below, since those calls write into these maps.
        CHUNK_GENERATORS = Maps.newHashMap();
        STRUCTURE_SETTINGS = Maps.newHashMap();
        DIMENSION_TYPES = Maps.newHashMap();

        // Registered first; the superflat function looks this key up and calls get() on the
        // result, which works because this function never returns null.
        NO_STRUCTURES_STRUCTURE_SETTINGS = registerStructureSettings("atlantis", "empty", (level, args) -> new DimensionStructuresSettings(Optional.empty(), ImmutableMap.of()));

        SUPERFLAT_CHUNK_GENERATOR = registerChunkGenerator("atlantis", "superflat", (level, args) -> {
            Registry<Biome> biomes = TridentLevel.getBiomeRegistry();
            Block block;
            try {
                // args[0] is read as a block id. With no args, the ArrayIndexOutOfBoundsException
                // lands in the catch, as does any exception from building the id or the lookup,
                // and the block falls back to Blocks.field_150348_b.
                block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(args[0]));
            } catch(Exception e) {
                block = Blocks.field_150348_b;
            }
            // Covers a lookup that returns null instead of throwing.
            if(block == null) block = Blocks.field_150348_b;
            // A single FlatLayerInfo of height 5: args {"minecraft:dirt"} gives a five-block layer
            // of that block, and no args gives five blocks of the fallback.
            FlatGenerationSettings settings = new FlatGenerationSettings(biomes, getStructureSettings(NO_STRUCTURES_STRUCTURE_SETTINGS, level).get(), Lists.newArrayList(new FlatLayerInfo(5, block)), false, false, Optional.of((Supplier<Biome>) () -> biomes.func_230516_a_(Biomes.field_185440_P)));
            return new TridentChunkGenerator(settings);
        });

        // args[0] must parse as an int, the chunk spacing, and args[1] is the structure id;
        // missing or non-numeric args throw here and reach the caller as
        // InvalidTridentLevelException.
        VOID_STRUCTURE_GRID_CHUNK_GENERATOR = registerChunkGenerator("atlantis", "structure_grid", (level, args) -> new VoidStructureGridChunkGenerator(Integer.parseInt(args[0]), args[1]));

        // Returns an existing entry of the server's dimension-type registry instead of creating
        // one, so every level using this key shares that entry.
        OVERWORLD_DIMENSION_TYPE = registerDimensionType("minecraft", "overworld", (level, args) -> ServerUtils.registry(Registry.field_239698_ad_).func_243576_d(DimensionType.field_235999_c_));

        // Registers a new default type under each level's own registry key, so every level gets a
        // separate entry with identical settings.
        UNIQUE_OVERWORLD_DIMENSION_TYPE = registerDimensionType("atlantis", "unique", (level, args) -> ServerUtils.registry(Registry.field_239698_ad_).func_218381_a(RegistryKey.func_240903_a_(Registry.field_239698_ad_, level.getRegistryKey().func_240901_a_()), DEFAULT_DIMENSION_TYPE_IMPL.get(), Lifecycle.stable()));
    }
}
