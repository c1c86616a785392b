/*
 * Static helpers that reach the running Minecraft server through ServerLifecycleHooks and expose
 * its registries, online players, command execution and overworld spawn point. Each helper looks
 * the server up again through server() instead of caching it, so the calls depend on a server
 * being current at the time they run.
 */
package de.norrerex.atlantis.util.server;

import com.google.common.collect.Lists;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.level.LazyLevel;
import de.norrerex.atlantis.util.level.LevelPosition;
import de.norrerex.atlantis.util.level.Position;
import de.norrerex.atlantis.util.text.TextUtils;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.WritableRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ServerUtils {

    private ServerUtils() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    public static MinecraftServer server() {
        return ServerLifecycleHooks.getCurrentServer();
    }

    public static RegistryAccess.Frozen registries() {
        return server().m_206579_();
    }

    public static <T> Registry<T> registry(ResourceKey<Registry<T>> key) {
        return registries().m_175515_(key);
    }

    public static <T> WritableRegistry<T> writableRegistry(ResourceKey<Registry<T>> key) {
        return (WritableRegistry<T>) registries().m_175515_(key);
    }

    public static <T> ResourceLocation key(ResourceKey<Registry<T>> key, T instance) {
        return registry(key).m_7981_(instance);
    }

    public static List<ServerPlayer> players() {
        return server().m_6846_().m_11314_();
    }

    public static void forEachPlayer(Consumer<ServerPlayer> forEach) {
        for (ServerPlayer player : players()) {
            forEach.accept(player);
        }
    }

    public static Optional<ServerPlayer> player(UUID uuid) {
        // ofNullable turns a missing player into an empty Optional.
        return Optional.ofNullable(server().m_6846_().m_11259_(uuid));
    }

    public static Optional<ServerPlayer> player(String name) {
        return Optional.ofNullable(server().m_6846_().m_11255_(name));
    }

    public static void parsePlayersOrElse(CommandSourceStack source, String getterString, Consumer<List<ServerPlayer>> success, Runnable failure) throws CommandSyntaxException {
        List<ServerPlayer> players;
        // Any "@" in the string selects the entity-selector path, for example "@a[distance=..5]".
        // A plain name such as "Steve" falls to the exact-name lookup, which yields at most one
        // player. Selector syntax errors surface as CommandSyntaxException.
        if (getterString.contains("@")) {
            players = (new EntitySelectorParser(new StringReader(getterString))).m_121377_().m_121166_(source);
        } else {
            players = Lists.newArrayList();
            ServerPlayer target = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_(getterString);
            if (target != null) {
                players.add(target);
            }
        }

        // success only ever receives a non-empty list, and a miss on either path runs failure
        // instead.
        if (!players.isEmpty()) {
            success.accept(players);
        } else {
            failure.run();
        }
    }

    public static List<String> playerNames() {
        // Copied into a new list, so callers may modify the result.
        return Lists.newArrayList(server().m_7641_());
    }

    public static int performCommand(String command, Object... args) {
        MinecraftServer server = server();
        // The command text is first formatted with args through TextUtils, then run with the
        // source from m_129893_, and the int result is returned as-is.
        return server.m_129892_().m_230957_(server.m_129893_(), TextUtils.format(command, args).get());
    }

    public static LevelPosition spawnPoint() {
        ServerLevel overworld = server().m_129783_();
        // Wraps the level in LazyLevel and converts the level's m_220360_ value into a Position.
        return new LevelPosition(LazyLevel.of(overworld), new Position(overworld.m_220360_()));
    }
}
