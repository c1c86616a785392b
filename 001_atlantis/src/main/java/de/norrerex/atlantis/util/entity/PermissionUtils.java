/*
 * Answers permission questions for players, command sources and PlayerReference values, and builds
 * dotted permission node strings. Every check ends either in hasPermission(Player) or, for
 * non-player sources, in the source's own m_6761_(4) test, and on the client distribution the
 * player and source checks pass outright. The canUse and argument-swapped variants only reorder
 * arguments.
 */
package de.norrerex.atlantis.util.entity;

import com.mojang.authlib.GameProfile;

import de.norrerex.atlantis.permission.Permissions;
import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.server.ServerUtils;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;

public class PermissionUtils {
    private PermissionUtils() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    /* PERMISSION.NODES */
    public static void register(PermissionGatherEvent.Nodes event) {
        event.addNodes();
    }

    /* OP CHECKING */
    public static boolean isOp(Player player) {
        MinecraftServer server = ServerUtils.server();
        // A null server, player list or player gives false; otherwise the player counts as op when
        // m_11388_ finds an entry for its m_36316_ value.
        return server != null && server.m_6846_() != null && player != null && server.m_6846_().m_11307_().m_11388_(player.m_36316_()) != null;
    }

    public static boolean isOp(UUID uuid) {
        MinecraftServer server = ServerUtils.server();
        if(server != null && server.m_6846_() != null) {
            // Linear scan comparing each entry's profile id; entries without a profile are
            // skipped, and a missing server or list gives false.
            for (ServerOpListEntry op : server.m_6846_().m_11307_().m_11395_()) {
                GameProfile prof = op.m_11373_();
                if (prof != null) {
                    // equals is called on the argument, so uuid must not be null once an entry
                    // with a profile is reached.
                    if (uuid.equals(prof.getId())) return true;
                }
            }
        }
        return false;
    }

    public static boolean isOp(Player player, UUID uuid) {
        // Short-circuits: the UUID scan runs only when the player check fails.
        return isOp(player) || isOp(uuid);
    }

    /* BASE LEVEL PERMISSION CHECKING */
    public static boolean hasPermission(Player player, String perm) {
        // Outside the client distribution, Permissions.test is asked first and the op list is only
        // a fallback.
        return FMLEnvironment.dist == Dist.CLIENT || Permissions.test(player, perm) || isOp(player);
    }

    public static boolean hasPermission(CommandSourceStack source, String perm) {
        boolean isPlayer = source.m_81373_() instanceof Player;
        // Player sources go through the player check; any other source, including one with no
        // entity, passes only if m_6761_(4) holds.
        return FMLEnvironment.dist == Dist.CLIENT || (isPlayer && hasPermission((Player) source.m_81373_(), perm)) || (!isPlayer && source.m_6761_(4));
    }

    public static boolean hasPermission(PlayerReference player, String perm) {
        // An offline reference gives false, even on the client distribution, because the client
        // shortcut sits inside the Player overload, which is never reached here.
        return player.entity().map(e -> hasPermission(e, perm)).orElse(false);
    }

    /* PERMISSION CHECKING VARIANT GENERATION PART 1*/
    public static boolean canUse(Player player, String perm) {
        return hasPermission(player, perm);
    }

    public static boolean canUse(String perm, Player player) {
        return hasPermission(player, perm);
    }

    public static boolean hasPermission(String perm, Player player) {
        return hasPermission(player, perm);
    }

    public static boolean canUse(CommandSourceStack source, String perm) {
        return hasPermission(source, perm);
    }

    public static boolean canUse(String perm, CommandSourceStack source) {
        return hasPermission(source, perm);
    }

    public static boolean hasPermission(String perm, CommandSourceStack source) {
        return hasPermission(source, perm);
    }

    public static boolean canUse(PlayerReference player, String perm) {
        return hasPermission(player, perm);
    }

    public static boolean canUse(String perm, PlayerReference player) {
        return hasPermission(player, perm);
    }

    public static boolean hasPermission(String perm, PlayerReference player) {
        return hasPermission(player, perm);
    }

    /* PERMISSION CHECKING VARIANT GENERATION PART 2*/
    public static boolean canUseCommand(Player sender, String domain, String command, boolean isAdmin, String... qualifers) {
        // Builds the node with getPermNode and checks it against the sender.
        return canUse(getPermNode(domain, command, isAdmin, qualifers), sender);
    }

    public static boolean canUseCommand(CommandSourceStack sender, String domain, String command, boolean isAdmin, String... qualifers) {
        return canUse(getPermNode(domain, command, isAdmin, qualifers), sender);
    }

    /* UTILITIES */
    public static String getPermNode(String domain, String command, boolean isAdmin, String... qualifers) {
        // E.g. domain "atlantis", command "home", isAdmin false and qualifiers "set", "other" give
        // "atlantis.user.home.set.other"; null or empty qualifiers add nothing.
        StringBuilder builder = new StringBuilder();
        builder.append(domain).append(".").append(isAdmin ? "admin." : "user.").append(command);
        if (qualifers != null) {
            for (String qualifer : qualifers) {
                builder.append(".").append(qualifer);
            }
        }
        return builder.toString();
    }
    /* END CLASS */
}
