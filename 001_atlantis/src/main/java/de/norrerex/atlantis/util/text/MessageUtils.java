/*
 * Turns a message of any type into one MutableComponent via TextUtils.asComponent and delivers it
 * to a chosen set of recipients. Each method returns at once on a null message, builds the
 * component once and hands that same instance to every recipient. Recipients come either from the
 * caller (command sources, PlayerData, PlayerReference) or from the player list of the server
 * returned by ServerLifecycleHooks. That server list can be narrowed by a permission or a
 * predicate.
 */
package de.norrerex.atlantis.util.text;

import de.norrerex.atlantis.file.datatypes.PlayerData;
import de.norrerex.atlantis.util.entity.PermissionUtils;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.java.ExceptionUtils;

import java.util.Collection;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MessageUtils {

    private MessageUtils() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    public static <T> void send(T message, CommandSourceStack... recipients) {
        if (message == null) return;
        MutableComponent component = TextUtils.asComponent(message);
        for (CommandSourceStack recipient : recipients) recipient.m_243053_(component);
    }

    public static <T> void send(T message, CommandSource... recipients) {
        if (message == null) return;
        MutableComponent component = TextUtils.asComponent(message);
        for (CommandSource recipient : recipients) recipient.m_213846_(component);
    }

    /**
     * A recipient whose getPlayerEntitySafely result is empty is skipped silently, so nothing
     * signals that the message was not delivered to it.
     */
    public static <T> void send(T message, PlayerData... recipients) {
        if (message == null) return;
        MutableComponent component = TextUtils.asComponent(message);
        for (PlayerData recipient : recipients) recipient.getPlayerEntitySafely().ifPresent(player -> player.m_213846_(component));
    }

    /**
     * Uses the same skipping rule as above, based on the Optional returned by entity().
     */
    public static <T> void send(T message, PlayerReference... recipients) {
        if (message == null) return;
        MutableComponent component = TextUtils.asComponent(message);
        for (PlayerReference recipient : recipients) recipient.entity().ifPresent(player -> player.m_213846_(component));
    }

    public static <T> void send(T message, Collection<PlayerReference> recipients) {
        if (message == null) return;
        MutableComponent component = TextUtils.asComponent(message);
        for (PlayerReference recipient : recipients) recipient.entity().ifPresent(player -> player.m_213846_(component));
    }

    public static <T> void sendToAllWithPerm(T message, String permission) {
        if (message == null) return;
        MutableComponent component = TextUtils.asComponent(message);
        // Needs a running server, since getCurrentServer is read on every call; PermissionUtils
        // decides for each player whether the message goes out.
        for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
            if (PermissionUtils.hasPermission(player, permission)) player.m_213846_(component);
        }
    }

    public static <T> void sendToAll(T message) {
        if (message == null) return;
        MutableComponent component = TextUtils.asComponent(message);
        for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
            player.m_213846_(component);
        }
    }

    /**
     * The predicate selects players to leave out: a player for whom it returns true gets nothing,
     * the reverse of sendToMatching.
     */
    public static <T> void sendToAllExcept(T message, Predicate<ServerPlayer> predicate) {
        if (message == null) return;
        MutableComponent component = TextUtils.asComponent(message);
        for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
            if (!predicate.test(player)) player.m_213846_(component);
        }
    }

    /**
     * Only players for whom the predicate returns true receive the message.
     */
    public static <T> void sendToMatching(T message, Predicate<ServerPlayer> predicate) {
        if (message == null) return;
        MutableComponent component = TextUtils.asComponent(message);
        for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
            if (predicate.test(player)) player.m_213846_(component);
        }
    }

}
