// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Who runs a command: where its feedback goes, the entity (null for the console), the permission level (0..4) and
 * the server. The stand-in server makes one per command with {@link #forPlayer} or {@link #forConsole}.
 */
public class CommandSourceStack {
    private final CommandSource source;
    private final Entity entity;
    private final int permissionLevel;
    private final MinecraftServer server;

    public CommandSourceStack(CommandSource source, Entity entity, int permissionLevel, MinecraftServer server) {
        this.source = source;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.server = server;
    }

    /** A player's source: feedback goes to the player; level 4 for an op of the current server, else 0 (as vanilla with default op level). */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        boolean op = server != null && server.m_6846_().m_11307_().m_11388_(player.m_36316_()) != null;
        return new CommandSourceStack(player::m_213846_, player, op ? 4 : 0, server);
    }

    /** The console's source: level 4, no entity, feedback to the given output (the server prints it). */
    public static CommandSourceStack forConsole(MinecraftServer server, CommandSource output) {
        return new CommandSourceStack(output, null, 4, server);
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return this.permissionLevel >= level;
    }

    /** getEntity */
    public Entity m_81373_() {
        return this.entity;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return this.server;
    }

    /** sendSystemMessage */
    public void m_243053_(Component component) {
        this.source.m_213846_(component);
    }

    /** sendFailure */
    public void m_81352_(Component component) {
        this.source.m_213846_(component);
    }
}
