/*
 * Describes one server dimension by its registry key and creates it while the server runs. The key
 * comes from a LazyWorld in the "atlantis" namespace, and toString, hashCode and equals all derive
 * from it. initialize builds flat settings with a single 10-block layer and a
 * TridentChunkGenerator, then registers the resulting Dimension through the server's generator
 * settings and returns it. loadImmediate takes such a Dimension, builds a ServerWorld under this
 * key, adds it to the server's world map, posts the Forge load event and restores forced chunks.
 */
package de.norrerex.atlantis.trident.world;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.mojang.serialization.Lifecycle;

import de.norrerex.atlantis.util.LazyWorld;

import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.block.Blocks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.MutableRegistry;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.Dimension;
import net.minecraft.world.DimensionType;
import net.minecraft.world.ForcedChunksSaveData;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeManager;
import net.minecraft.world.biome.Biomes;
import net.minecraft.world.border.IBorderListener;
import net.minecraft.world.border.WorldBorder;
import net.minecraft.world.chunk.listener.IChunkStatusListener;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.FlatGenerationSettings;
import net.minecraft.world.gen.FlatLayerInfo;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;
import net.minecraft.world.gen.settings.DimensionStructuresSettings;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.DerivedWorldInfo;
import net.minecraft.world.storage.IServerWorldInfo;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

/**
 * Class representing a world (dimension) on the server.
 */
public class TridentWorld {
    /**
     * Source of the registry key and the loaded ServerWorld; replacing it with setWorld changes
     * the key, string and hash this object reports.
     */
    private LazyWorld world;

    public TridentWorld() {
        this("test");
    }

    public TridentWorld(String key) {
        world = LazyWorld.of("atlantis", key);
    }

    public Dimension initialize() {
        ResourceLocation location = world.getKey().func_240901_a_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        RegistryKey<Dimension> key = RegistryKey.func_240903_a_(Registry.field_239700_af_, location);

        // Biome registry from the server's dynamic registries; it is a raw type, so the lambda
        // below casts its lookup result to Biome.
        MutableRegistry registry = server.func_244267_aX().func_243612_b(Registry.field_239720_u_);
        // One layer of 10 blocks whose block depends on whether TridentWorlds.setInitialized has
        // run; the biome supplier looks up Biomes.field_76769_d only when it is called.
        FlatGenerationSettings settings = new FlatGenerationSettings(registry,
            new DimensionStructuresSettings(Optional.empty(), ImmutableMap.of()), Lists.newArrayList(
            new FlatLayerInfo(10, TridentWorlds.isInitialized() ? Blocks.field_150484_ah : Blocks.field_150348_b)),
            false, false, Optional.of((Supplier<Biome>) () -> (Biome) registry.func_230516_a_(Biomes.field_76769_d)));
        ChunkGenerator generator = new TridentChunkGenerator(settings);
        DimensionType type = server.func_244267_aX().func_243612_b(Registry.field_239698_ad_).func_243576_d(DimensionType.field_235999_c_);
        // Registers the Dimension under key with a stable lifecycle and returns the registered
        // value.
        return server.func_240793_aU_().func_230418_z_().func_236224_e_().func_218381_a(key, new Dimension(() -> type, generator), Lifecycle.stable());
    }
    
    /**
     * Takes the generator and type from the given Dimension, normally the one from initialize, but
     * keys the world by getRegistryKey.
     */
    public void loadImmediate(final Dimension dimension) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        IServerWorldInfo serverWorldInfo = server.func_240793_aU_().func_230407_G_();
        DimensionGeneratorSettings generatorSettings = server.func_240793_aU_().func_230418_z_();
        WorldBorder worldborder = server.func_241755_D_().func_175723_af();
        IChunkStatusListener chunkStatusListener = server.field_213220_d.create(11);
        boolean debug = generatorSettings.func_236227_h_();
        long seed = generatorSettings.func_236221_b_();
        // The world receives a value derived from the save's seed by BiomeManager.func_235200_a_,
        // not the raw seed.
        long biomeSeed = BiomeManager.func_235200_a_(seed);
        RegistryKey<World> key = getRegistryKey();
        DimensionType dimensionType = dimension.func_236063_b_();
        ChunkGenerator chunkGenerator = dimension.func_236064_c_();
        DerivedWorldInfo derivedWorldInfo = new DerivedWorldInfo(server.func_240793_aU_(), serverWorldInfo);
        ServerWorld serverWorld = new ServerWorld(server, server.field_213217_au, server.field_71310_m,
            derivedWorldInfo, key,
            dimensionType, chunkStatusListener,
            chunkGenerator, debug, biomeSeed, ImmutableList.of(), false);
        // Changes to the border taken from server.func_241755_D_() are forwarded to the new
        // world's border through IBorderListener.Impl.
        worldborder.func_177737_a(new IBorderListener.Impl(serverWorld.func_175723_af()));
        // Added to the server's world map before the load event is posted, so event handlers can
        // already find it there.
        server.field_71305_c.put(key, serverWorld);
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(serverWorld));
        // Reads forced chunks saved under the name "chunks"; when this returns null, all restoring
        // is skipped.
        ForcedChunksSaveData forcedChunks = serverWorld.func_217481_x()
            .func_215753_b(ForcedChunksSaveData::new, "chunks");
        if (forcedChunks != null) {
            LongIterator iterator = forcedChunks.func_212438_a().iterator();

            while(iterator.hasNext()) {
                long i = iterator.nextLong();
                ChunkPos chunkpos = new ChunkPos(i);
                serverWorld.func_72863_F().func_217206_a(chunkpos, true);
            }

            ForgeChunkManager.reinstatePersistentChunks(serverWorld, forcedChunks);
        }
    }

    public LazyWorld getWorld() {
        return world;
    }

    public void setWorld(LazyWorld world) {
        this.world = world;
    }

    public RegistryKey<World> getRegistryKey() {
        return world.getKey();
    }

    public ServerWorld getActualWorld() {
        return world.getWorld();
    }

    @Override
    public int hashCode() {
        // Hashes the key's location string, the same value toString returns.
        return toString().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        // Equality is by registry key, via compareTo returning 0; a World or bare RegistryKey with
        // a matching key also counts, while other types and null do not.
        if (obj instanceof TridentWorld) return ((TridentWorld) obj).getRegistryKey().compareTo(this.getRegistryKey()) == 0;
        else if (obj instanceof World) return ((World) obj).func_234923_W_().compareTo(getRegistryKey()) == 0;
        else if (obj instanceof RegistryKey<?>) return ((RegistryKey<?>) obj).compareTo(getRegistryKey()) == 0;
        else return false; // Instance of something nonsensical.
    }

    @Override
    public String toString() {
        return getRegistryKey().func_240901_a_().toString();
    }
}
