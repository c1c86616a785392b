/*
 * Sends chat messages to given recipients or to players from the current server's list, optionally
 * filtered by permission or predicate. Each method converts the message once with
 * TextUtils.asComponent and sends that same component to every recipient. A null message sends
 * nothing. The server-wide methods fetch the player list through
 * ServerLifecycleHooks.getCurrentServer on each call.
 */
package de.norrerex.atlantis.util;

import de.norrerex.atlantis.file.datatypes.PlayerData;

import java.util.function.Predicate;

import net.minecraft.command.CommandSource;
import net.minecraft.command.ICommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.Util;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class MessageUtils
{
    /**
     * CommandSource recipients receive the component through func_197030_a with false as the
     * second argument.
     */
    public static <T> void send(T message, CommandSource... recipients)
    {
        if (message != null)
        {
            IFormattableTextComponent component = TextUtils.asComponent(message);

            for (CommandSource recipient : recipients)
            {
                recipient.func_197030_a(component, false);
            }
        }
    }

    /**
     * ICommandSource recipients receive it through func_145747_a with Util.field_240973_b_ as the
     * second argument.
     */
    public static <T> void send(T message, ICommandSource... recipients)
    {
        if (message != null)
        {
            IFormattableTextComponent component = TextUtils.asComponent(message);

            for (ICommandSource recipient : recipients)
            {
                recipient.func_145747_a(component, Util.field_240973_b_);
            }
        }
    }

    /**
     * A recipient whose getPlayerEntitySafely returns an empty Optional is skipped without error.
     */
    public static <T> void send(T message, PlayerData... recipients)
    {
        if (message != null)
        {
            IFormattableTextComponent component = TextUtils.asComponent(message);

            for (PlayerData recipient : recipients)
            {
                recipient.getPlayerEntitySafely().ifPresent(player -> player.func_145747_a(component, Util.field_240973_b_));
            }
        }
    }

    /**
     * Each listed player is checked with PermissionUtils.hasPermission. That check also passes
     * operators and, on the client distribution, everyone.
     */
    public static <T> void sendToAllWithPerm(T message, String permission)
    {
        if (message != null)
        {
            IFormattableTextComponent component = TextUtils.asComponent(message);

            for (ServerPlayerEntity player : ServerLifecycleHooks.getCurrentServer().func_184103_al().func_181057_v())
            {
                if (PermissionUtils.hasPermission(player, permission))
                {
                    player.func_145747_a(component, Util.field_240973_b_);
                }
            }
        }
    }

    /**
     * No filter is applied; every player in the list receives the component.
     */
    public static <T> void sendToAll(T message)
    {
        if (message != null)
        {
            IFormattableTextComponent component = TextUtils.asComponent(message);

            for (ServerPlayerEntity player : ServerLifecycleHooks.getCurrentServer().func_184103_al().func_181057_v())
            {
                player.func_145747_a(component, Util.field_240973_b_);
            }
        }
    }

    /**
     * The inverse of sendToMatching: players for whom the predicate returns true are left out.
     */
    public static <T> void sendToAllExcept(T message, Predicate<ServerPlayerEntity> predicate)
    {
        if (message != null)
        {
            IFormattableTextComponent component = TextUtils.asComponent(message);

            for (ServerPlayerEntity player : ServerLifecycleHooks.getCurrentServer().func_184103_al().func_181057_v())
            {
                if (!predicate.test(player))
                {
                    player.func_145747_a(component, Util.field_240973_b_);
                }
            }
        }
    }

    /**
     * Only players for whom the predicate returns true receive the message, so a predicate that
     * always returns false sends nothing.
     */
    public static <T> void sendToMatching(T message, Predicate<ServerPlayerEntity> predicate)
    {
        if (message != null)
        {
            IFormattableTextComponent component = TextUtils.asComponent(message);

            for (ServerPlayerEntity player : ServerLifecycleHooks.getCurrentServer().func_184103_al().func_181057_v())
            {
                if (predicate.test(player))
                {
                    player.func_145747_a(component, Util.field_240973_b_);
                }
            }
        }
    }
}
