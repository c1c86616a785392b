/*
 * Grants a permission when the Forge PermissionAPI allows it or the player is on the server's
 * operator list; with no running server or player list, nobody counts as op.
 */
package de.norrerex.atlantis.util;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.server.ServerLifecycleHooks;
import net.minecraftforge.server.permission.PermissionAPI;

public class Permissions {
    public static boolean isOp(ServerPlayerEntity player) {
        if (ServerLifecycleHooks.getCurrentServer() == null || ServerLifecycleHooks.getCurrentServer().getPlayerList() == null)
            return false;
        return ServerLifecycleHooks.getCurrentServer().getPlayerList().getOppedPlayers().getEntry(player.getGameProfile()) != null;
    }

    public static boolean hasPermission(ServerPlayerEntity player, String perm) {
        return PermissionAPI.hasPermission(player, perm) || isOp(player);
    }

    public static boolean canUse(CommandSource source, String perm) {
        // && binds tighter than ||, so any source at level 4 passes, and otherwise only a player
        // entity is checked against the permission.
        return source.hasPermissionLevel(4) || source.getEntity() instanceof ServerPlayerEntity && hasPermission((ServerPlayerEntity) source.getEntity(), perm);
    }
}
