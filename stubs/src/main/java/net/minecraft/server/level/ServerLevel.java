// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;

/** A level of the running server, made from a level stem (dimension type and chunk generator). */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerLevelData levelData;
    private final LevelStem stem;
    private final long biomeZoomSeed;
    private final boolean tickTime;

    /**
     * As vanilla's: custom spawners and random sequences are not used by the stand-in (any list, null).
     */
    public ServerLevel(MinecraftServer server, Executor executor, LevelStorageSource.LevelStorageAccess storage, ServerLevelData levelData,
                       ResourceKey<Level> dimension, LevelStem stem, ChunkProgressListener progressListener, boolean isDebug,
                       long biomeZoomSeed, List<?> customSpawners, boolean tickTime, @Nullable Object randomSequences) {
        super(dimension);
        this.server = server;
        this.levelData = levelData;
        this.stem = stem;
        this.biomeZoomSeed = biomeZoomSeed;
        this.tickTime = tickTime;
    }

    /** The level's chunk source, made from its stem's generator. */
    private ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    /** dimensionType: the type of the level's stem */
    @Override
    public DimensionType m_6042_() { return stem.type().get(); }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        if (chunkSource == null) chunkSource = new ServerChunkCache(stem.generator());
        return chunkSource;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** getSeed: the world's seed */
    public long m_7328_() { return server.m_129910_().m_246337_().m_245499_(); }

    /** getSharedSpawnPos: the stand-in world spawns everyone at 0, 64, 0 */
    public BlockPos m_220360_() { return new BlockPos(0, 64, 0); }

    /** sendParticles: particles are only drawn by clients (plain in the stand-in); the number of players sent to */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }

    /** getGameTime: the time of the level's data */
    @Override
    public long m_46467_() { return levelData.m_6793_(); }

    /** tick: one game tick of the level; only a level that ticks time advances its data's time */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        if (tickTime) levelData.m_6253_(levelData.m_6793_() + 1);
    }
}
