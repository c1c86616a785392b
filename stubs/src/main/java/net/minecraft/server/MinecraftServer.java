// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import com.mojang.serialization.Lifecycle;

import java.util.Random;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.server.level.progress.ChunkProgressListenerFactory;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ForcedChunksSavedData;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The server: its levels, players and commands, and the server thread's task queue. The stand-in server
 * (Main) drives it: it builds the levels, runs the tick loop on the server thread and stops it.
 */
public class MinecraftServer implements CommandSource {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("MinecraftServer");

    /** executor: for work off the server thread (world generation and such) */
    public final Executor f_129738_ = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Worker-Main");
        thread.setDaemon(true);
        return thread;
    });
    /** levels */
    public final Map<ResourceKey<Level>, ServerLevel> f_129762_ = new LinkedHashMap<>();
    /** Forge: the levels that are ticked, taken again from the map once marked dirty */
    private ServerLevel[] worldArray = new ServerLevel[0];
    private boolean worldArrayMarkedDirty = true;
    /** progressListenerFactory */
    public final ChunkProgressListenerFactory f_129756_ = radius -> new ChunkProgressListener() { };
    /** storageSource: the world's save (saving is plain in the stand-in) */
    public final LevelStorageSource.LevelStorageAccess f_129744_ = new LevelStorageSource.LevelStorageAccess();
    /** The registries, with the level stems that become levels (the mod may add stems before createLevels). */
    private final RegistryAccess.Frozen registryAccess = new RegistryAccess.ImmutableRegistryAccess(WorldDimensions.registries());
    /** The world's settings; a new world gets a random seed. */
    private final PrimaryLevelData worldData = new PrimaryLevelData(new LevelSettings("world", GameType.SURVIVAL, false, Difficulty.NORMAL, true, new GameRules(), new WorldDataConfiguration()),
            new WorldOptions(new Random().nextLong(), true, false), PrimaryLevelData.SpecialWorldProperty.NONE, Lifecycle.stable());
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile Thread serverThread;
    private volatile boolean running = true;
    private volatile boolean stopped;
    private int runningTasks;

    /**
     * createLevels: one ServerLevel per level stem of the LEVEL_STEM registry (the vanilla ones and those the mod
     * registered), each announced with LevelEvent.Load; then Forge's chunk tickets are validated per level.
     */
    public void createLevels() {
        Registry<LevelStem> stems = registryAccess.m_175515_(Registries.f_256862_);
        long biomeZoomSeed = BiomeManager.m_47877_(worldData.m_246337_().m_245499_());
        for (LevelStem stem : stems) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, stems.m_7981_(stem));
            f_129762_.put(key, new ServerLevel(this, f_129738_, f_129744_, worldData, key, stem, f_129756_.m_9620_(11), false, biomeZoomSeed, List.of(), key == Level.f_46428_, null));
        }
        for (ServerLevel level : f_129762_.values()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
            ForgeChunkManager.reinstatePersistentChunks(level, level.m_8895_().m_164861_(ForcedChunksSavedData.m_293948_(), "chunks"));
        }
    }

    /** registryAccess */
    public RegistryAccess.Frozen m_206579_() {
        return registryAccess;
    }

    /** getWorldData */
    public WorldData m_129910_() {
        return worldData;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getPlayerNames */
    public String[] m_7641_() {
        return playerList.getPlayerNamesArray();
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** createCommandSourceStack: the console, permission level 4 */
    public CommandSourceStack m_129893_() {
        return CommandSourceStack.forConsole(this, this);
    }

    /** sendSystemMessage: the console shows it */
    @Override
    public void m_213846_(Component component) {
        Main.show(null, component.getString());
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return f_129762_.get(Level.f_46428_);
    }

    /** getLevel */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return f_129762_.get(key);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return f_129762_.values();
    }

    /** isRunning: false once the server is asked to stop */
    public boolean m_130010_() {
        return running;
    }

    /** isStopped: true once the server has begun stopping */
    public boolean m_129918_() {
        return stopped;
    }

    /**
     * Runs the task on the server thread: right away when called there outside another task, else queued
     * (the tick loop runs queued tasks between ticks).
     */
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread && runningTasks == 0) task.run();
        else tasks.add(task);
    }

    /** Whether the caller is the server thread. */
    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Marks the calling thread as the server thread (the stand-in server's loop thread). */
    public void setServerThread(Thread thread) {
        this.serverThread = thread;
    }

    /** halt: asks the tick loop to end */
    public void halt() {
        running = false;
        tasks.add(() -> { });
    }

    /** Marks the server as stopping (the tick loop has ended). */
    public void setStopped() {
        stopped = true;
    }

    /**
     * One tick: ServerTickEvent START, for each player PlayerTickEvent START and END, each level's tick, ServerTickEvent END.
     */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        for (ServerLevel level : getWorldArray()) level.m_8793_(() -> true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Forge: a level added to the map after start is ticked only once this is called */
    public void markWorldsDirty() {
        worldArrayMarkedDirty = true;
    }

    private ServerLevel[] getWorldArray() {
        if (worldArrayMarkedDirty) {
            worldArray = f_129762_.values().toArray(new ServerLevel[0]);
            worldArrayMarkedDirty = false;
        }
        return worldArray;
    }

    /** Runs queued tasks until the deadline (System.nanoTime) or until the server is halted. */
    public void runTasksUntil(long deadline) throws InterruptedException {
        while (running) {
            long wait = deadline - System.nanoTime();
            Runnable task = wait > 0 ? tasks.poll(wait, TimeUnit.NANOSECONDS) : tasks.poll();
            if (task == null) return;
            runTask(task);
        }
    }

    /** Runs every task still queued. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) runTask(task);
    }

    private void runTask(Runnable task) {
        ++runningTasks;
        try {
            task.run();
        } catch (Throwable t) {
            LOGGER.error("Error executing task on Server thread", t);
        } finally {
            --runningTasks;
        }
    }
}
