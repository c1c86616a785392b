/*
 * Keeps three name-keyed tables of factory functions that build a chunk generator, a structure set
 * selection or a dimension type for a given TridentLevel and its string arguments. Static
 * initialization first builds a default DimensionType reflectively, then registers the built-in
 * entries, whose keys are exposed as constants. Each lookup runs the registered function and turns
 * a null result or an unknown key into an empty Optional. Any exception is wrapped in
 * InvalidTridentLevelException naming the kind and key. A built-in function may call back into
 * these lookups, as the superflat generator does for its structure settings.
 */
package de.norrerex.atlantis.trident.level;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mojang.serialization.Lifecycle;

import de.norrerex.atlantis.trident.level.implementation.TridentChunkGenerator;
import de.norrerex.atlantis.trident.level.implementation.VoidStructureGridChunkGenerator;
import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.level.TridentLevelFunction;
import de.norrerex.atlantis.util.server.ServerUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraftforge.registries.ForgeRegistries;

public class TridentLevelRegistry {
    /**
     * Fallbacks used when a key has no entry, so an unknown key yields an empty Optional rather
     * than a NullPointerException.
     */
    private static final TridentLevelFunction<ChunkGenerator> NULL_CHUNK_GENERATOR_FUNCTION = (TridentLevel level, String[] args) -> null;
    private static final TridentLevelFunction<HolderSet<StructureSet>> NULL_STRUCTURE_SETTINGS_FUNCTION = (TridentLevel level, String[] args) -> null;
    private static final TridentLevelFunction<Holder<DimensionType>> NULL_DIMENSION_TYPE_FUNCTION = (TridentLevel level, String[] args) -> null;

    /**
     * Shared template that the unique dimension type registers under each level's own key.
     */
    private static final DimensionType DEFAULT_DIMENSION_TYPE_IMPL;

    static {
        try {
            // Looks up the 15-parameter declared constructor by exact parameter types; if the
            // signature differs, the exception surfaces as a RuntimeException and class
            // initialization fails, so no lookup in this class can run.
            Constructor<DimensionType> dimensionTypeConstructor = DimensionType.class.getDeclaredConstructor(
                    OptionalLong.class,
                    boolean.class,
                    boolean.class,
                    boolean.class,
                    boolean.class,
                    double.class,
                    boolean.class,
                    boolean.class,
                    int.class,
                    int.class,
                    int.class,
                    TagKey.class,
                    ResourceLocation.class,
                    float.class,
                    DimensionType.MonsterSettings.class
            );
            // Allows the reflective call even when the constructor is not accessible from this
            // class.
            dimensionTypeConstructor.setAccessible(true);
            DEFAULT_DIMENSION_TYPE_IMPL = dimensionTypeConstructor.newInstance(
                    OptionalLong.empty(),
                    true,
                    false,
                    false,
                    true,
                    1.0d,
                    false,
                    false,
                    0,
                    256,
                    256,
                    BlockTags.f_13058_,
                    BuiltinDimensionTypes.f_223542_,
                    0f,
                    new DimensionType.MonsterSettings(
                            false,
                            false,
                            ConstantInt.m_146483_(16),
                            16
                    )
            );
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException |
                 InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * These maps must be initialized before the following static block, because static
     * initializers run in text order and the register calls there put into them; placed below it,
     * those puts would fail on null.
     */
    private static final Map<ResourceLocation, TridentLevelFunction<ChunkGenerator>> CHUNK_GENERATORS = Maps.newHashMap();
    private static final Map<ResourceLocation, TridentLevelFunction<HolderSet<StructureSet>>> STRUCTURE_SETTINGS = Maps.newHashMap();
    private static final Map<ResourceLocation, TridentLevelFunction<Holder<DimensionType>>> DIMENSION_TYPES = Maps.newHashMap();

    public static final ResourceLocation SUPERFLAT_CHUNK_GENERATOR;
    public static final ResourceLocation VOID_STRUCTURE_GRID_CHUNK_GENERATOR;
    public static final ResourceLocation NO_STRUCTURES_STRUCTURE_SETTINGS;
    public static final ResourceLocation OVERWORLD_DIMENSION_TYPE;
    public static final ResourceLocation UNIQUE_OVERWORLD_DIMENSION_TYPE;

    static {
        // Ignores level and arguments; the superflat generator reaches it through
        // getStructureSettings.
        NO_STRUCTURES_STRUCTURE_SETTINGS = registerStructureSettings("atlantis", "empty", (level, args) -> HolderSet.m_205809_());
        // # Superflat
        SUPERFLAT_CHUNK_GENERATOR = registerChunkGenerator("atlantis", "superflat", (level, args) -> {
            Registry<Biome> biomes = TridentLevel.getBiomeRegistry();
            Holder<Biome> biome = biomes.m_203636_(Biomes.f_48173_).get();
            Optional<HolderSet<StructureSet>> structures = getStructureSettings(NO_STRUCTURES_STRUCTURE_SETTINGS, level);
            Block block;
            try {
                // args[0] is a block id in namespace:path form; a missing argument or a malformed
                // id throws and falls back to the default block.
                block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(args[0]));
            } catch (Exception e) {
                block = Blocks.f_50069_;
            }
            // A null registry result also falls back, so the layer always has a block.
            if (block == null) {
                block = Blocks.f_50069_;
            }
            // Builds settings with a single layer 64 blocks thick of the chosen block, passing the
            // same biome and structure result to both steps.
            FlatLevelGeneratorSettings settings = new FlatLevelGeneratorSettings(structures, biome, Lists.newArrayList()).m_254853_(Lists.newArrayList(new FlatLayerInfo(64, block)), structures, biome);
            return new TridentChunkGenerator(settings);
        });
        // Expects args[0] as an integer and args[1] as a string; for args {"x","y"} parseInt
        // throws NumberFormatException, and a shorter array throws ArrayIndexOutOfBoundsException,
        // both wrapped by getChunkGenerator.
        VOID_STRUCTURE_GRID_CHUNK_GENERATOR = registerChunkGenerator("atlantis", "structure_grid", (level, args) -> new VoidStructureGridChunkGenerator(Integer.parseInt(args[0]), args[1]));

        // # Dimension types
        OVERWORLD_DIMENSION_TYPE = registerDimensionType("minecraft", "overworld", (TridentLevel level, String[] args) -> ServerUtils.registry(Registries.f_256787_).m_246971_(BuiltinDimensionTypes.f_223538_));
        // Registers the shared template under a key whose location equals the level's own registry
        // key location, so each level gets its own entry, and returns the resulting holder.
        UNIQUE_OVERWORLD_DIMENSION_TYPE = registerDimensionType("atlantis", "unique", (TridentLevel level, String[] args) -> ServerUtils.writableRegistry(Registries.f_256787_).m_255290_(ResourceKey.m_135785_(Registries.f_256787_, level.getRegistryKey().m_135782_()), DEFAULT_DIMENSION_TYPE_IMPL, Lifecycle.stable()));
    }

    /**
     * Has no body; calling it forces class initialization, which runs both static blocks and
     * registers the built-in entries.
     */
    public static void bootstrap() { }

    private TridentLevelRegistry() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    /**
     * Lowercases both parts with Locale.ROOT so keys do not depend on case or the default locale,
     * e.g. Atlantis and SuperFlat give atlantis:superflat.
     */
    private static ResourceLocation makeKey(String namespace, String path) {
        return new ResourceLocation(namespace.toLowerCase(Locale.ROOT), path.toLowerCase(Locale.ROOT));
    }

    /**
     * Registering an existing key replaces the earlier function; the returned key is what the
     * lookups expect.
     */
    public static ResourceLocation registerChunkGenerator(String namespace, String path, TridentLevelFunction<ChunkGenerator> chunkGenerator) {
        ResourceLocation key = makeKey(namespace, path);
        CHUNK_GENERATORS.put(key, chunkGenerator);
        return key;
    }

    public static Optional<ChunkGenerator> getChunkGenerator(ResourceLocation key, TridentLevel level, String... args) throws InvalidTridentLevelException {
        try {
            // Any exception from the function, checked or unchecked, is wrapped with the kind and
            // key; a null result becomes Optional.empty().
            return Optional.ofNullable(CHUNK_GENERATORS.getOrDefault(key, NULL_CHUNK_GENERATOR_FUNCTION).apply(level, args));
        } catch (Exception e) {
            throw new InvalidTridentLevelException("ChunkGenerator", key, e);
        }
    }

    public static ResourceLocation registerStructureSettings(String namespace, String path, TridentLevelFunction<HolderSet<StructureSet>> structureSettings) {
        ResourceLocation key = makeKey(namespace, path);
        STRUCTURE_SETTINGS.put(key, structureSettings);
        return key;
    }

    public static Optional<HolderSet<StructureSet>> getStructureSettings(ResourceLocation key, TridentLevel level, String... args) throws InvalidTridentLevelException {
        try {
            return Optional.ofNullable(STRUCTURE_SETTINGS.getOrDefault(key, NULL_STRUCTURE_SETTINGS_FUNCTION).apply(level, args));
        } catch (Exception e) {
            throw new InvalidTridentLevelException("DimensionStructureSettings", key, e);
        }
    }

    public static ResourceLocation registerDimensionType(String namespace, String path, TridentLevelFunction<Holder<DimensionType>> dimensionType) {
        ResourceLocation key = makeKey(namespace, path);
        DIMENSION_TYPES.put(key, dimensionType);
        return key;
    }

    public static Optional<Holder<DimensionType>> getDimensionType(ResourceLocation key, TridentLevel level, String... args) throws InvalidTridentLevelException {
        try {
            return Optional.ofNullable(DIMENSION_TYPES.getOrDefault(key, NULL_DIMENSION_TYPE_FUNCTION).apply(level, args));
        } catch (Exception e) {
            throw new InvalidTridentLevelException("DimensionType", key, e);
        }
    }
}
