/*
 * Defines the contract each storage backend follows for one configuration, with asynchronous
 * writes, reads and deletes returning CompletableFutures. It also provides shared player hooks and
 * a server liveness check. When a player joins, the hooks load or create per-player data through
 * AtlantisConfigProxy; when they leave, they save it through the backend's writeSpecific, running
 * the login and logout callbacks on the way. isServerAlive guards backend operations and fails a
 * supplied future when the server is not alive.
 */
package de.norrerex.atlantis.file.storage;

import com.google.gson.Gson;

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.AtlantisConfigProxy;
import de.norrerex.atlantis.file.ClassHolder;
import de.norrerex.atlantis.file.Config;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.datatypes.PlayerData;

import java.io.File;
import java.io.InvalidClassException;
import java.io.NotActiveException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

public interface Storage
{
    <T extends Configuration> void init(Config<T> config, String modID, String key, String path, Gson gson, T configuration, ClassHolder<T> classes) throws InvalidClassException, NoSuchFieldException, SQLException;
    <T extends Configuration> void destruct(Config<T> config);
    <T extends Configuration> CompletableFuture<Boolean> write(Config<T> config);
    <T extends Configuration> CompletableFuture<Boolean> writeSpecific(Config<T> config, T t) throws InterruptedException;
    <T extends Configuration> CompletableFuture<Boolean> read(Config<T> config, boolean skipNulls);
    <T extends Configuration> CompletableFuture<Boolean> readAll(Config<T> config, File dir, Set<String> names);
    <T extends Configuration> CompletableFuture<T> readFromUUID(Config<T> config, UUID uuid);
    <T extends Configuration> CompletableFuture<T> readFromName(Config<T> config, String name);
    <T extends Configuration> CompletableFuture<T> delete(Config<T> config, T t);
    <T extends Configuration> CompletableFuture<T> deleteFromUUID(Config<T> config, UUID uuid);
    <T extends Configuration> CompletableFuture<T> deleteFromName(Config<T> config, String name);

    /**
     * Both player variants key on the UUID returned by player.m_20148_(), the same key that
     * onPlayerJoin and onPlayerLeave use.
     */
    default <T extends Configuration> CompletableFuture<T> readFromPlayer(Config<T> config, Player player)
    {
        return this.readFromUUID(config, player.m_20148_());
    }

    default <T extends Configuration> CompletableFuture<T> deleteFromPlayer(Config<T> config, Player player)
    {
        return this.deleteFromUUID(config, player.m_20148_());
    }

    /**
     * When the invalidation setting passes for this config, invalidation runs before the lookup. A
     * null result, which is also what a failed lookup yields, creates data through the constructor
     * taking the player, registers it, runs the login callback and saves it. Existing data only
     * gets the login callback. Configs without a player data class are skipped.
     */
    default <T extends Configuration> void onPlayerJoin(Config<T> config, ServerPlayer player)
    {
        if (Settings.getSettings().getPlayerDataInvalidation().passes(config))
            config.invalidate(player);
        Optional<Class<T>> clazzOpt = config.getClasses().getPlayerDataClass();
        clazzOpt.ifPresent(clazz -> AtlantisConfigProxy.of(config.getOwner()).getFor(clazz, player.m_20148_()).whenComplete((data, err) ->
        {
            if (data == null)
                config.getClasses().getPlayerDataConstructor().ifPresent(constructor ->
                {
                    try
                    {
                        PlayerData newData = (PlayerData) constructor.newInstance(player);
                        AtlantisConfigProxy.of(config.getOwner()).put(clazz, newData);
                        config.getClasses().invokeLoginCallback(config, newData, player);
                        newData.save();
                    } catch (InstantiationException | IllegalAccessException | InvocationTargetException e)
                    {
                        AtlantisLogger.warn("No valid ServerPlayer constructor for data " + config.getName());
                    }
                });
            else
                config.getClasses().invokeLoginCallback(config, (PlayerData) data, player);
        }));
    }

    /**
     * Only existing data is handled: the logout callback runs first, then markSaved decides
     * whether to write. Invalidation waits for that write to finish, or happens at once when no
     * write is needed, and only when the setting passes for this config.
     */
    default <T extends Configuration> void onPlayerLeave(Config<T> config, ServerPlayer player)
    {
        Optional<Class<T>> clazzOpt = config.getClasses().getPlayerDataClass();
        clazzOpt.ifPresent(clazz -> AtlantisConfigProxy.of(config.getOwner()).getFor(clazz, player.m_20148_()).whenComplete((data, err) ->
        {
            if (data != null)
            {
                config.getClasses().invokeLogoutCallback(config, (PlayerData) data, player);
                if (config.markSaved(data.getUUID()))
                    try
                    {
                        this.writeSpecific(config, data).whenComplete((result, err2) ->
                        {
                            if (Settings.getSettings().getPlayerDataInvalidation().passes(config))
                                config.invalidate(data);
                        });
                    } catch (InterruptedException e)
                    {
                        AtlantisLogger.error("Failed to save instance of " + config.getName() + " called " + data.getUniqueName() + " with UUID " + data.getUUID() + "!");
                    }
                else if (Settings.getSettings().getPlayerDataInvalidation().passes(config))
                    config.invalidate(data);
            }
        }));
    }

    /**
     * Checks without a future, so nothing is completed on failure.
     */
    default boolean isServerAlive()
    {
        return this.isServerAlive(null);
    }

    /**
     * A missing server counts as alive, so storage calls still proceed when no server is running;
     * otherwise both server checks must hold. On failure, the given future completes exceptionally
     * with NotActiveException.
     */
    default <T> boolean isServerAlive(CompletableFuture<T> result)
    {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        boolean alive = server == null || (server.m_130010_() && !server.m_129918_());
        if (!alive && result != null)
            result.completeExceptionally(new NotActiveException());
        return alive;
    }
}
