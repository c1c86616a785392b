/*
 * Describes a custom server level: a LazyLevel key plus three resource locations, each with string
 * arguments, naming its chunk generator, structure settings and dimension type. A Builder fills
 * these fields on one instance, and build() normally adds that instance to TridentLevels.
 * initialize resolves the three parts through TridentLevelRegistry and registers a Dimension under
 * the level's location. loadImmediate then builds a ServerWorld from that Dimension, stores it in
 * the server's world map, posts WorldEvent.Load and restores saved forced chunks. Equality,
 * hashing and toString all come from the registry key alone.
 */
package de.norrerex.atlantis.trident.world;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Lifecycle;

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.util.level.LazyLevel;
import de.norrerex.atlantis.util.server.ServerUtils;

import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.Dimension;
import net.minecraft.world.DimensionType;
import net.minecraft.world.ForcedChunksSaveData;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeManager;
import net.minecraft.world.border.IBorderListener;
import net.minecraft.world.border.WorldBorder;
import net.minecraft.world.chunk.listener.IChunkStatusListener;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;
import net.minecraft.world.gen.settings.DimensionStructuresSettings;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.DerivedWorldInfo;
import net.minecraft.world.storage.IServerWorldInfo;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class TridentLevel {
    /**
     * Default for any part the builder never sets. The lookups then receive "unknown:unknown", and
     * that text shows up in the exception message if the lookup returns nothing.
     */
    private static final ResourceLocation UNKNOWN = new ResourceLocation("unknown", "unknown");

    /**
     * Source of the level's identity for equals, hashCode and toString. Replacing it through
     * setWorld changes hashCode, so a level already held in a hash-based set or map would no
     * longer be found there.
     */
    private LazyLevel world;

    private ResourceLocation chunkGenerator = UNKNOWN;
    /**
     * Each argument array is passed along with this level to its matching TridentLevelRegistry
     * lookup. The defaults are empty arrays, not null.
     */
    private String[] chunkGeneratorArgs = new String[0];
    private ResourceLocation structureSettings = UNKNOWN;
    private String[] structureSettingsArgs = new String[0];
    private ResourceLocation dimensionType = UNKNOWN;
    private String[] dimensionTypeArgs = new String[0];

    /**
     * Chains through this("example") to the two-argument constructor, giving the key
     * atlantis:example.
     */
    public TridentLevel() {
        this("example");
    }

    public TridentLevel(String key) {
        this("atlantis", key);
    }

    public TridentLevel(String namespace, String key) {
        this.world = LazyLevel.of(namespace, key);
    }

    /**
     * All three lookups run before any presence check, so an InvalidTridentLevelException thrown
     * inside a lookup ends the call first. The checks then run in the order chunk generator,
     * structure settings, dimension type, and only the first empty one is reported. The result is
     * whatever func_218381_a returns for the new Dimension registered with Lifecycle.stable().
     */
    protected Dimension initialize() throws InvalidTridentLevelException {
        ResourceLocation location = this.world.getKey().func_240901_a_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The dimension key uses the same location as the level's world key, so the registered
        // Dimension and the ServerWorld built later share one name.
        RegistryKey<Dimension> key = RegistryKey.func_240903_a_(Registry.field_239700_af_, location);
        Optional<ChunkGenerator> oChunkGenerator = getChunkGenerator();
        Optional<DimensionStructuresSettings> oStructureSettings = getStructureSettings();
        Optional<DimensionType> oDimensionType = getDimensionType();
        if (!oChunkGenerator.isPresent()) throw new InvalidTridentLevelException(this, "ChunkGenerator", chunkGenerator.toString());
        if (!oStructureSettings.isPresent()) throw new InvalidTridentLevelException(this, "DimensionStructuresSettings", structureSettings.toString());
        if (!oDimensionType.isPresent()) throw new InvalidTridentLevelException(this, "DimensionType", dimensionType.toString());
        // The dimension type is passed as the supplier oDimensionType::get. It is known to be
        // present at this point, so calling it cannot throw NoSuchElementException.
        return server.func_240793_aU_().func_230418_z_().func_236224_e_().func_218381_a(key, new Dimension(oDimensionType::get, oChunkGenerator.get()), Lifecycle.stable());
    }

    /**
     * Only InvalidTridentLevelException is caught; it is logged and no world is built. Any other
     * exception thrown while building the world passes out to the caller.
     */
    protected void loadImmediate() {
        try {
            Dimension dimension = initialize();
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            IServerWorldInfo serverWorldInfo = server.func_240793_aU_().func_230407_G_();
            DimensionGeneratorSettings generatorSettings = server.func_240793_aU_().func_230418_z_();
            WorldBorder worldborder = server.func_241755_D_().func_175723_af();
            IChunkStatusListener chunkStatusListener = server.field_213220_d.create(11);

            //Replicate original world construction
            boolean debug = generatorSettings.func_236227_h_();
            long seed = generatorSettings.func_236221_b_();
            // The biome seed is derived from the generator settings' seed through
            // BiomeManager.func_235200_a_ and then passed to the ServerWorld constructor.
            long biomeSeed = BiomeManager.func_235200_a_(seed);
            RegistryKey<World> key = this.getRegistryKey();
            DimensionType type = dimension.func_236063_b_();
            ChunkGenerator generator = dimension.func_236064_c_();
            DerivedWorldInfo derivedWorldInfo = new DerivedWorldInfo(server.func_240793_aU_(), serverWorldInfo);
            // The world gets a DerivedWorldInfo wrapping the server's world info, this level's
            // key, and the type and generator taken from the Dimension just registered by
            // initialize.
            ServerWorld serverWorld = new ServerWorld(server, server.field_213217_au, server.field_71310_m, derivedWorldInfo, key, type, chunkStatusListener, generator, debug, biomeSeed, ImmutableList.of(), false);
            // Adds an IBorderListener.Impl wrapping the new world's border to the border taken
            // from server.func_241755_D_().
            worldborder.func_177737_a(new IBorderListener.Impl(serverWorld.func_175723_af()));
            // The world is put into the server's map under its key before WorldEvent.Load is
            // posted.
            server.field_71305_c.put(key, serverWorld);
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(serverWorld));

            // Saved forced-chunk data is read under the name "chunks". When it is null the chunk
            // step is skipped; otherwise each packed long is turned into a ChunkPos and passed to
            // func_217206_a with true, and then ForgeChunkManager reinstates the persistent
            // chunks.
            ForcedChunksSaveData forcedChunks = serverWorld.func_217481_x().func_215753_b(ForcedChunksSaveData::new, "chunks");
            if (forcedChunks != null) {
                LongIterator positions = forcedChunks.func_212438_a().iterator();
                while(positions.hasNext()) {
                    long packedPos = positions.nextLong();
                    ChunkPos chunkPos = new ChunkPos(packedPos);
                    serverWorld.func_72863_F().func_217206_a(chunkPos, true);
                }
                ForgeChunkManager.reinstatePersistentChunks(serverWorld, forcedChunks);
            }
        } catch (InvalidTridentLevelException e) {
            AtlantisLogger.error("Failed to initialize TridentWorld!");
            e.printStackTrace();
        }

    }

    public LazyLevel getWorld() {
        return world;
    }

    public void setWorld(LazyLevel world) {
        this.world = world;
    }

    public RegistryKey<World> getRegistryKey() {
        return this.world.getKey();
    }

    /**
     * Delegates to LazyLevel.getLevel; this class itself keeps no reference to the ServerWorld
     * built in loadImmediate.
     */
    public ServerWorld getActualWorld() {
        return this.world.getLevel();
    }

    /**
     * Each of the three getters passes its location, this level and its argument array to
     * TridentLevelRegistry. An empty Optional is what makes initialize throw.
     */
    public Optional<DimensionType> getDimensionType() throws InvalidTridentLevelException {
        return TridentLevelRegistry.getDimensionType(this.dimensionType, this, this.dimensionTypeArgs);
    }

    public Optional<ChunkGenerator> getChunkGenerator() throws InvalidTridentLevelException {
        return TridentLevelRegistry.getChunkGenerator(this.chunkGenerator, this, this.chunkGeneratorArgs);
    }


    public Optional<DimensionStructuresSettings> getStructureSettings() throws InvalidTridentLevelException {
        return TridentLevelRegistry.getStructureSettings(this.structureSettings, this, this.structureSettingsArgs);
    }


    @Override
    public int hashCode() {
        // Hashes the key's location string, so two instances with the same key hash alike,
        // matching the TridentLevel branch of equals.
        return this.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        // Besides another TridentLevel, this also matches a World whose func_234923_W_() key
        // equals this key, or a bare RegistryKey. Each case counts as equal when compareTo returns
        // 0.
        if (obj instanceof TridentLevel) { //If comparing 2 TridentWorlds, compare their keys
            return ((TridentLevel) obj).getRegistryKey().compareTo(this.getRegistryKey()) == 0;
        } else if (obj instanceof World) {
            return ((World) obj).func_234923_W_().compareTo(this.getRegistryKey()) == 0;
        } else if (obj instanceof RegistryKey) {
            return ((RegistryKey) obj).compareTo(this.getRegistryKey()) == 0;
        }

        return false;
    }

    @Override
    public String toString() {
        return this.getRegistryKey().func_240901_a_().toString();
    }

    public static Builder builder(String namespace, String key) {
        return new Builder(namespace, key);
    }

    /**
     * Builder holds one TridentLevel and writes its private fields directly. Each with-method
     * replaces both the location and its argument array, so a later call for the same part
     * overwrites the earlier one.
     */
    public static class Builder {

        private final TridentLevel world;

        private Builder(String namespace, String key) {
            this.world = new TridentLevel(namespace, key);
        }

        public TridentLevel.Builder withChunkGenerator(ResourceLocation chunkGenerator, String... args) {
            this.world.chunkGenerator = chunkGenerator;
            this.world.chunkGeneratorArgs = args;
            return this;
        }

        public TridentLevel.Builder withStructureSettings(ResourceLocation structureSettings, String... args) {
            this.world.structureSettings = structureSettings;
            this.world.structureSettingsArgs = args;
            return this;
        }

        public TridentLevel.Builder withDimensionType(ResourceLocation dimensionType, String... args) {
            this.world.dimensionType = dimensionType;
            this.world.dimensionTypeArgs = args;
            return this;
        }

        /**
         * The String overloads parse with new ResourceLocation(String). A string without a
         * namespace, such as "flat", becomes minecraft:flat.
         */
        public TridentLevel.Builder withChunkGenerator(String chunkGenerator, String... args) {
            this.world.chunkGenerator = new ResourceLocation(chunkGenerator);
            this.world.chunkGeneratorArgs = args;
            return this;
        }

        public TridentLevel.Builder withStructureSettings(String structureSettings, String... args) {
            this.world.structureSettings = new ResourceLocation(structureSettings);
            this.world.structureSettingsArgs = args;
            return this;
        }

        public TridentLevel.Builder withDimensionType(String dimensionType, String... args) {
            this.world.dimensionType = new ResourceLocation(dimensionType);
            this.world.dimensionTypeArgs = args;
            return this;
        }

        public TridentLevel build() {
            return this.build(true);
        }

        /**
         * With true, the level is added to TridentLevels.getInstance() before it is returned. With
         * false, it is only returned. Both return the same instance the builder holds.
         */
        public TridentLevel build(boolean instantiate) {
            if (instantiate) {
                TridentLevels.getInstance().addLevel(this.world);
            }
            return this.world;
        }
    }

    /**
     * Looks up the registry for Registry.field_239720_u_ through ServerUtils.registries() on each
     * call. It does not depend on any instance.
     */
    public static Registry<Biome> getBiomeRegistry() {
        return ServerUtils.registries().func_243612_b(Registry.field_239720_u_);
    }
}
