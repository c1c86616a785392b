/*
 * Sets up Atlantis's own data at startup and provides lookups for page decorations and player
 * data. register runs once: it registers the atlantis configs and queues a task. That task sizes
 * the thread pool from Settings, schedules autosave and leaderboard recalculation, and fills the
 * page-to-decorations map. Player lookups go through Atlantis.CONFIG, which creates and saves a
 * new PlayerData for a UUID it does not know yet.
 */
package de.norrerex.atlantis.file;

import com.google.common.collect.Maps;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.playerdata.PlayerData;
import de.norrerex.atlantis.trident.Trident;
import de.norrerex.atlantis.ui.api.Decorations;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.util.config.Leaderboard;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.java.ExceptionUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class AtlantisData {
    /**
     * Set only after the setup task has been queued.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Maps a Page class to its Decorations; filled by mapDecorations in a plain HashMap.
     */
    private static final Map<Class<? extends Page>, Decorations> MAPPED_DECORATIONS = Maps.newHashMap();

    private AtlantisData() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    public static void register() {
        if (!REGISTERED.get()) {
            // false limits registration to the "atlantis" entries; other mods' entries stay
            // pending.
            AtlantisConfigFinder.init(false);
            // Runs at once if no atlantis config is busy; otherwise it is deferred until none is.
            Atlantis.CONFIG.enqueue(() -> {
                Settings settings = Settings.getSettings();

                int threads = settings.getThreads();
                if (threads <= 0) {
                    // For example, 3 mods give 3 * 2 + 4 = 10 threads.
                    threads = Trident.countAquaMods() * 2 + 4;
                    AtlantisLogger.infoForced("Automatically creating " + threads + " threads");
                } else {
                    AtlantisLogger.infoForced("Creating " + threads + " threads");
                }
                Atlantis.THREAD_POOL.setSize(threads);

                if (settings.isUseAsyncAutosaver()) {
                    long delay = settings.getAsyncSaveDelaySeconds();
                    // The first save happens after one delay and then repeats every delay seconds.
                    Atlantis.THREAD_POOL.scheduleAtFixedRate(AtlantisConfig::asyncSave, delay, delay, TimeUnit.SECONDS);
                }

                // A gap of zero or less turns off recalculation.
                if (settings.getLeaderboardRecalculateGapSeconds() > 0) {
                    long delay = settings.getLeaderboardRecalculateGapSeconds();
                    boolean multithreaded = settings.isLeaderboardMultithreadedRecalculate();
                    Atlantis.THREAD_POOL.scheduleAtFixedRate(() -> Leaderboard.recalculateAll(multithreaded), delay, delay, TimeUnit.SECONDS);
                }

                mapDecorations();
            });
            REGISTERED.set(true);
        }
    }

    public static void mapDecorations() {
        // getAll waits while Decorations is busy. Entries without a class definition are skipped,
        // and a later entry for the same class replaces an earlier one.
        for (Decorations def : Atlantis.CONFIG.getAll(Decorations.class)) {
            if (def.getClassDef() != null) MAPPED_DECORATIONS.put(def.getClassDef(), def);
        }
    }

    public static Decorations getDecorations(Page page) {
        return MAPPED_DECORATIONS.get(page.getClass());
    }

    public static Decorations getDecorations(Class<? extends Page> page) {
        return MAPPED_DECORATIONS.get(page);
    }

    public static CompletableFuture<PlayerData> getPlayer(PlayerReference player) {
        // If the entity is present, the Player overload is used so the stored name is refreshed;
        // otherwise the lookup goes by UUID.
        return player.entity().map(AtlantisData::getPlayer).orElseGet(() -> getPlayer(player.uuid()));
    }

    public static CompletableFuture<PlayerData> getPlayer(Player player) {
        // Once the lookup completes, the player's current name is pushed onto the data.
        return getPlayer(player.m_20148_()).whenComplete((p, err) -> p.setNameAndUpdate(player.m_7755_().getString()));
    }

    public static CompletableFuture<PlayerData> getPlayer(UUID uuid) {
        return Atlantis.CONFIG.getForOrPut(PlayerData.class, uuid, () -> new PlayerData(uuid));
    }

    public static CompletableFuture<PlayerData> getPlayer(String name) {
        return Atlantis.CONFIG.getFor(PlayerData.class, name);
    }

    public static ItemStack getSkull(UUID uuid) {
        PlayerData pd = getPlayer(uuid).getNow(null);
        // getNow does not wait, so a lookup that has not finished, or that holds null, gives the
        // plain item.
        return pd == null ? new ItemStack(Items.f_42680_) : pd.getSkullItemStack();
    }
}
