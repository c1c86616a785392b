/*
 * Sets up the atlantis configuration once and exposes its settings and player data through static
 * methods. register adds a PlayerDataListener to the Forge event bus and creates the atlantis
 * config instance. It then registers the settings, player and UI configs and reads them, copies
 * the loaded settings into static fields, and resizes the shared thread pool. Until register runs,
 * the static fields keep the defaults declared here, and AquaConfig reads several of them. The
 * getPlayer overloads look data up in the PlayerData config and create and store an entry when
 * none exists.
 */
package de.norrerex.atlantis.file.api;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.Logger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.playerdata.PlayerData;
import de.norrerex.atlantis.playerdata.PlayerDataListener;
import de.norrerex.atlantis.ui.api.Decorations;
import de.norrerex.atlantis.ui.api.IPage;
import de.norrerex.atlantis.ui.internal.FontHelper;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

public class AquaAPIData {
    /**
     * Set at the end of register; any later call to register does nothing.
     */
    private static boolean registered = false;

    private static boolean async = true;
    private static int threadPoolSize = 10;
    private static long dataSaveDelay = 50;
    private static long scheduledTaskDelay = 500L;
    private static long doubleClickDelay = 500L;
    private static boolean hideLoadMessages = false;
    private static long skinRefetchGapMillis = 86400L * 1000L * 14L;
    private static boolean backwardsCompatible = false;

    protected static boolean isAsync() {
        return async;
    }

    public static int getThreadPoolSize() {
        return threadPoolSize;
    }

    public static long getDoubleClickDelay() {
        return doubleClickDelay;
    }

    public static long getScheduledTaskDelay() {
        return scheduledTaskDelay;
    }

    public static long getDataSaveDelay() {
        return dataSaveDelay;
    }

    public static boolean isHideLoadMessages() {
        return hideLoadMessages;
    }

    public static long getSkinRefetchGapMillis() {
        return skinRefetchGapMillis;
    }

    public static boolean isBackwardsCompatible() {
        return backwardsCompatible;
    }


    public static void register(FMLCommonSetupEvent event) {
        register();
    }

    public static void register() {
        if (!registered) {
            MinecraftForge.EVENT_BUS.register(new PlayerDataListener());
            AquaConfig.preRegistrationInternal(new File("."));
            AquaConfig.register("atlantis", "atlantis.json", Settings.class, new Settings());
            // Read straight from the file during registration, before the player and UI configs
            // are added. It is the only setting not copied from the Settings lookup below.
            backwardsCompatible = AquaConfig.getDuringRegistration("atlantis", Settings.class).isBackwardsCompatible();
            AquaConfig.register("atlantis", "players", PlayerData.class, new PlayerData());
            AquaConfig.register("atlantis", "ui", Decorations.class, new Decorations());
            // Settings are copied into the static fields only after every config has been read
            // here.
            AquaConfig.postRegistrationInternal();
            Settings settings = Settings.getSettings();
            async = settings.isAsync();
            threadPoolSize = settings.threadPoolSize();
            dataSaveDelay = settings.getDataSaveDelay();
            scheduledTaskDelay = settings.getScheduledTaskDelay();
            doubleClickDelay = settings.getDoubleClickDelay();
            hideLoadMessages = settings.isHideLoadMessages();
            skinRefetchGapMillis = settings.getSkinRefetchGapMillis();
            Atlantis.THREAD_POOL.setSize(threadPoolSize);
            mapUIDefs();
            // just to init it
            try {
                FontHelper.init();
            } catch (Exception e) {
                Logger.error("Failed to init FontHelper!");
                e.printStackTrace();
            }
            registered = true;
        }
    }

    /**
     * Maps a page class to its decorations; filled once by mapUIDefs during register.
     */
    private static final HashMap<Class<? extends IPage>, Decorations> mappedUIDefs = new HashMap<>();

    private static void mapUIDefs() {
        for (Decorations def : AquaConfig.getAll("atlantis", Decorations.class)) {
            // Entries without a class are skipped. When two entries share a class, the later one
            // in iteration order wins.
            if (def.getClassDef() != null) mappedUIDefs.put(def.getClassDef(), def);
        }
    }

    /**
     * Matches the page's exact runtime class, so a subclass of a mapped page gets null.
     */
    public static Decorations getUIDef(IPage page) {
        return mappedUIDefs.get(page.getClass());
    }

    /**
     * Uses the player's UUID and the string form of their name.
     */
    public static PlayerData getPlayer(ServerPlayerEntity player) {
        return getPlayer(player.getUniqueID(), player.getName().getString());
    }

    /**
     * Returns the stored player data, creating and storing it if absent
     *
     * @param uuid The uuid
     * @param name The name
     * @return The player data
     */
    public static PlayerData getPlayer(UUID uuid, String name) {
        PlayerData pd = AquaConfig.getFor("atlantis", PlayerData.class, uuid);
        if (pd == null) {
            pd = new PlayerData(uuid, name);
            AquaConfig.put("atlantis", PlayerData.class, pd);
        }
        return pd;
    }

    /**
     * Returns the stored player data, creating and storing it if absent
     *
     * @param uuid The uuid
     * @return The player data
     */
    public static PlayerData getPlayer(UUID uuid) {
        PlayerData pd = AquaConfig.getFor("atlantis", PlayerData.class, uuid);
        if (pd == null) {
            pd = new PlayerData(uuid);
            AquaConfig.put("atlantis", PlayerData.class, pd);
        }
        return pd;
    }

    /**
     * Looks up by name rather than UUID; when no entry exists, a PlayerData built from the name
     * alone is stored.
     */
    public static PlayerData getPlayer(String name) {
        PlayerData pd = AquaConfig.getFor("atlantis", PlayerData.class, name);
        if (pd == null) {
            pd = new PlayerData(name);
            AquaConfig.put("atlantis", PlayerData.class, pd);
        }
        return pd;
    }
}
