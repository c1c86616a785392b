/*
 * Describes a custom dimension and creates it on a running server. The chunk generator, structure
 * settings and dimension type are each stored as a resource location plus string arguments and
 * resolved through TridentLevelRegistry. initialize checks them and registers a LevelStem under
 * the level's key, and loadImmediate then builds a ServerLevel with its own level data, adds it to
 * the server's level map, posts LevelEvent.Load and forces the saved chunks again. Builder fills
 * the fields and by default hands the result to TridentLevels, while equality and hashing go by
 * the level's registry key.
 */
package de.norrerex.atlantis.trident.level;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Lifecycle;

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.util.level.LazyLevel;
import de.norrerex.atlantis.util.server.ServerUtils;

import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ForcedChunksSavedData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.border.BorderChangeListener;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class TridentLevel {
    /**
     * Default for any part the builder never set; it is passed to TridentLevelRegistry unchanged
     * like any other location.
     */
    private static final ResourceLocation UNKNOWN = new ResourceLocation("unknown", "unknown");

    private LazyLevel level;

    private ResourceLocation chunkGenerator = UNKNOWN;
    /**
     * Extra arguments handed to TridentLevelRegistry with the location; empty unless the builder
     * supplies some.
     */
    private String[] chunkGeneratorArgs = new String[0];

    private ResourceLocation structureSettings = UNKNOWN;
    private String[] structureSettingsArgs = new String[0];

    private ResourceLocation dimensionType = UNKNOWN;
    private String[] dimensionTypeArgs = new String[0];

    /**
     * Defaults to the LazyLevel's string form and can be replaced through the builder.
     */
    private String levelName;
    private GameType gameType = GameType.SURVIVAL;
    private boolean hardcore = false;
    private Difficulty difficulty = Difficulty.NORMAL;
    private boolean allowCommands = true;

    /**
     * Gives the key example in the atlantis namespace.
     */
    public TridentLevel() {
        this("example");
    }

    public TridentLevel(String key) {
        this("atlantis", key);
    }

    public TridentLevel(String namespace, String key) {
        this.level = LazyLevel.of(namespace, key);
        this.levelName = this.level.toString();
    }

    /**
     * All three parts are resolved before any check, so an exception thrown by a lookup wins over
     * an empty result. Empty results are then reported in the order chunk generator, structure
     * settings, dimension type. Structure settings must resolve too, though only the dimension
     * type and generator go into the LevelStem.
     */
    protected Holder.Reference<LevelStem> initialize(MinecraftServer server) throws InvalidTridentLevelException {
        ResourceLocation location = this.level.getKey().m_135782_();
        ResourceKey<LevelStem> key = ResourceKey.m_135785_(Registries.f_256862_, location);
        Optional<ChunkGenerator> oChunkGenerator = this.getChunkGenerator();
        Optional<HolderSet<StructureSet>> oStructureSettings = this.getStructureSettings();
        Optional<Holder<DimensionType>> oDimensionType = this.getDimensionType();
        if (oChunkGenerator.isEmpty()) {
            throw new InvalidTridentLevelException(this, "ChunkGenerator", this.chunkGenerator.toString());
        }
        else if (oStructureSettings.isEmpty()) {
            throw new InvalidTridentLevelException(this, "DimensionStructuresSettings", this.structureSettings.toString());
        }
        else if (oDimensionType.isEmpty()) {
            throw new InvalidTridentLevelException(this, "DimensionType", this.dimensionType.toString());
        }
        else {
            // A registry that is not writable ends in an IllegalStateException, which
            // loadImmediate does not catch.
            if (server.m_206579_().m_175515_(Registries.f_256862_) instanceof WritableRegistry<LevelStem> registry) {
                return registry.m_255290_(key, new LevelStem(oDimensionType.get(), oChunkGenerator.get()), Lifecycle.stable());
            }
            else {
                throw new IllegalStateException("Cannot find level stem registry");
            }
        }
    }

    /**
     * initialize runs first, so a bad part stops everything before any ServerLevel exists. Only
     * InvalidTridentLevelException is caught here; any other exception reaches the caller.
     */
    protected void loadImmediate() {
        try {
            var dimension = this.initialize(ServerUtils.server());
            var server = ServerLifecycleHooks.getCurrentServer();
            WorldOptions worldOptions = server.m_129910_().m_246337_();

            WorldBorder worldborder = server.m_129783_().m_6857_();
            ChunkProgressListener progressListener = server.f_129756_.m_9620_(11);

            long seed = worldOptions.m_245499_();
            // The biome zoom seed is derived through BiomeManager from the value read out of the
            // server's world options.
            long biomeZoomSeed = BiomeManager.m_47877_(seed);

            ResourceKey<Level> key = this.getRegistryKey();
            // Name, game type, hardcore, difficulty and command flag come from this level; the
            // last two arguments are taken from the server's own world data.
            LevelSettings worldSettings = new LevelSettings(this.levelName, this.gameType, this.hardcore, this.difficulty, this.allowCommands, server.m_129910_().m_5470_(), server.m_129910_().m_6645_());
            // The new level gets its own level data instead of sharing the main world's, so it ticks
            // its own time.
            ServerLevelData serverWorldInfo = new PrimaryLevelData(worldSettings, worldOptions, PrimaryLevelData.SpecialWorldProperty.FLAT, Lifecycle.stable());
            // The LevelStem holder returned by initialize supplies the dimension type and
            // generator of the new level.
            ServerLevel serverLevel = new ServerLevel(server, server.f_129738_, server.f_129744_, serverWorldInfo, key, dimension.get(), progressListener, false, biomeZoomSeed, ImmutableList.of(), true, null);

            // Adds a DelegateBorderChangeListener over the new level's border to worldborder, so
            // changes reported by that border are passed on to the new level's border.
            worldborder.m_61929_(new BorderChangeListener.DelegateBorderChangeListener(serverLevel.m_6857_()));
            // Registered before the load event is posted, so the level is already reachable by key
            // when handlers run. Marking the levels dirty has the server tick it too.
            server.f_129762_.put(key, serverLevel);
            server.markWorldsDirty();

            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(serverLevel));

            // Re-force the chunks that were saved as forced for this level
            var forcedChunks = serverLevel.m_8895_().m_164858_(ForcedChunksSavedData.m_293948_(), "chunks");

            // Null means no forced chunks were saved for this level, and nothing is forced.
            if (forcedChunks != null) {
                LongIterator positions = forcedChunks.m_46116_().iterator();
                while (positions.hasNext()) {
                    long packedPos = positions.nextLong();
                    ChunkPos chunkPos = new ChunkPos(packedPos);
                    serverLevel.m_7726_().m_6692_(chunkPos, true);
                }
                // Vanilla forced positions are restored first; Forge then brings back its own mod
                // tickets from the same saved data.
                ForgeChunkManager.reinstatePersistentChunks(serverLevel, forcedChunks);
            }
        }
        catch (InvalidTridentLevelException e) {
            // The level stays uncreated; the error is only logged and printed.
            AtlantisLogger.error("Failed to initialize TridentLevel!");
            e.printStackTrace();
        }
    }

    public LazyLevel getLevel() {
        return this.level;
    }

    public void setLevel(LazyLevel level) {
        this.level = level;
    }

    public ResourceKey<Level> getRegistryKey() {
        return this.level.getKey();
    }

    /**
     * Resolved through LazyLevel, so it depends on loadImmediate having put the level into the
     * server's map.
     */
    public ServerLevel getActualWorld() {
        return this.level.getLevel();
    }

    /**
     * Each part getter may throw InvalidTridentLevelException from TridentLevelRegistry, and an
     * empty Optional means the part did not resolve.
     */
    public Optional<Holder<DimensionType>> getDimensionType() throws InvalidTridentLevelException {
        return TridentLevelRegistry.getDimensionType(this.dimensionType, this, this.dimensionTypeArgs);
    }

    public Optional<ChunkGenerator> getChunkGenerator() throws InvalidTridentLevelException {
        return TridentLevelRegistry.getChunkGenerator(this.chunkGenerator, this, this.chunkGeneratorArgs);
    }

    public Optional<HolderSet<StructureSet>> getStructureSettings() throws InvalidTridentLevelException {
        return TridentLevelRegistry.getStructureSettings(this.structureSettings, this, this.structureSettingsArgs);
    }

    /**
     * Hashes the key's string form, which stays consistent with equals because both depend only on
     * the registry key.
     */
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        else if (obj instanceof TridentLevel) {
            return ((TridentLevel) obj).getRegistryKey().compareTo(this.getRegistryKey()) == 0;
        }
        else if (obj instanceof Level) {
            return ((Level) obj).m_46472_().compareTo(this.getRegistryKey()) == 0;
        }
        else if (obj instanceof ResourceKey<?>) {
            return ((ResourceKey<?>) obj).compareTo(this.getRegistryKey()) == 0;
        }
        return false;
    }

    @Override
    public String toString() {
        return this.getRegistryKey().m_135782_().toString();
    }

    public static Builder builder(String namespace, String key) {
        return new Builder(namespace, key);
    }

    public static class Builder {
        private final TridentLevel level;

        private Builder(String namespace, String key) {
            this.level = new TridentLevel(namespace, key);
        }

        /**
         * The varargs array is stored as passed, and a later call replaces both the location and
         * its arguments.
         */
        public Builder chunkGenerator(ResourceLocation chunkGenerator, String... args) {
            this.level.chunkGenerator = chunkGenerator;
            this.level.chunkGeneratorArgs = args;
            return this;
        }

        public Builder structureSettings(ResourceLocation structureSettings, String... args) {
            this.level.structureSettings = structureSettings;
            this.level.structureSettingsArgs = args;
            return this;
        }

        public Builder dimensionType(ResourceLocation dimensionType, String... args) {
            this.level.dimensionType = dimensionType;
            this.level.dimensionTypeArgs = args;
            return this;
        }

        /**
         * String forms are parsed by ResourceLocation, so a value without a namespace such as flat
         * becomes minecraft:flat.
         */
        public Builder chunkGenerator(String chunkGenerator, String... args) {
            this.level.chunkGenerator = new ResourceLocation(chunkGenerator);
            this.level.chunkGeneratorArgs = args;
            return this;
        }

        public Builder structureSettings(String structureSettings, String... args) {
            this.level.structureSettings = new ResourceLocation(structureSettings);
            this.level.structureSettingsArgs = args;
            return this;
        }

        public Builder dimensionType(String dimensionType, String... args) {
            this.level.dimensionType = new ResourceLocation(dimensionType);
            this.level.dimensionTypeArgs = args;
            return this;
        }

        /**
         * Replaces the default taken from the level's string form and is used only for the
         * LevelSettings of the new level.
         */
        public Builder levelName(String levelName) {
            this.level.levelName = levelName;
            return this;
        }

        public Builder gameType(GameType gameType) {
            this.level.gameType = gameType;
            return this;
        }

        public Builder hardcore(boolean hardcore) {
            this.level.hardcore = hardcore;
            return this;
        }

        public Builder difficulty(Difficulty difficulty) {
            this.level.difficulty = difficulty;
            return this;
        }

        public Builder allowCommands(boolean allowCommands) {
            this.level.allowCommands = allowCommands;
            return this;
        }

        public TridentLevel build() {
            return this.build(true);
        }

        /**
         * With instantiate false the level is returned without going to TridentLevels. Every build
         * call returns the same object, and with instantiate true each call adds it to
         * TridentLevels again.
         */
        public TridentLevel build(boolean instantiate) {
            if (instantiate) {
                TridentLevels.instance().addLevel(this.level);
            }
            return this.level;
        }
    }

    /**
     * Looks up the biome registry in ServerUtils.registries, so it needs a running server.
     */
    public static Registry<Biome> getBiomeRegistry() {
        return ServerUtils.registries().m_175515_(Registries.f_256952_);
    }
}
