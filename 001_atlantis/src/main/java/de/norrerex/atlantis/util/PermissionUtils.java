/*
 * Decides whether a player or command source may use a permission node, and builds nodes of the
 * form domain.admin or domain.user, then the command and any qualifiers. A player passes on the
 * client distribution, on a PermissionAPI grant, or when isOp finds the player's profile. Any
 * other source is checked with func_197034_c(4). The canUse and argument-swapped overloads forward
 * to the two hasPermission methods.
 */
package de.norrerex.atlantis.util;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.server.ServerLifecycleHooks;
import net.minecraftforge.server.permission.PermissionAPI;

public class PermissionUtils
{
    public static boolean isOp(ServerPlayerEntity player)
    {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Each null check guards the next call, so a null server or null player list gives false
        // instead of a dereference.
        return server != null && server.func_184103_al() != null && server.func_184103_al().func_152603_m().func_152683_b(player.func_146103_bH()) != null;
    }

    public static boolean hasPermission(ServerPlayerEntity player, String perm)
    {
        // Evaluated left to right: on the client distribution the result is true without
        // consulting PermissionAPI, and isOp runs only when PermissionAPI denies.
        return FMLEnvironment.dist == Dist.CLIENT || PermissionAPI.hasPermission(player, perm) || isOp(player);
    }

    public static boolean hasPermission(CommandSource source, String perm)
    {
        // Sources whose func_197022_f is a ServerPlayerEntity use the player check; every other
        // source needs func_197034_c(4).
        boolean isPlayer = source.func_197022_f() instanceof ServerPlayerEntity;
        return FMLEnvironment.dist == Dist.CLIENT || (isPlayer && hasPermission((ServerPlayerEntity)source.func_197022_f(), perm)) || (!isPlayer && source.func_197034_c(4));
    }

    public static boolean canUse(ServerPlayerEntity player, String perm)
    {
        return hasPermission(player, perm);
    }

    public static boolean canUse(String perm, ServerPlayerEntity player)
    {
        return hasPermission(player, perm);
    }

    public static boolean hasPermission(String perm, ServerPlayerEntity player)
    {
        return hasPermission(player, perm);
    }

    public static boolean canUse(CommandSource source, String perm)
    {
        return hasPermission(source, perm);
    }

    public static boolean canUse(String perm, CommandSource source)
    {
        return hasPermission(source, perm);
    }

    public static boolean hasPermission(String perm, CommandSource source)
    {
        return hasPermission(source, perm);
    }

    public static boolean canUseCommand(ServerPlayerEntity sender, String domain, String command, boolean isAdmin, String... qualifers)
    {
        return canUse(getPermNode(domain, command, isAdmin, qualifers), sender);
    }

    public static boolean canUseCommand(CommandSource sender, String domain, String command, boolean isAdmin, String... qualifers)
    {
        return canUse(getPermNode(domain, command, isAdmin, qualifers), sender);
    }

    /**
     * Example: ("mymod", "home", false, "set") gives "mymod.user.home.set". A null or empty
     * qualifier array adds nothing after the command.
     */
    public static String getPermNode(String domain, String command, boolean isAdmin, String... qualifers)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(domain).append(".").append(isAdmin ? "admin." : "user.").append(command);

        if (qualifers != null)
        {
            for (String qualifer : qualifers)
            {
                builder.append(".").append(qualifer);
            }
        }

        return builder.toString();
    }
}
