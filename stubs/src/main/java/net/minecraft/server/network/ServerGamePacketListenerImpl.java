// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.server.network;

import java.net.SocketAddress;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server's end of a playing client's connection. */
public class ServerGamePacketListenerImpl implements PacketListener {
    private final MinecraftServer server;
    private final Connection connection;
    /** player */
    public ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.f_9743_ = player;
        connection.f_129470_ = this;
        player.f_8906_ = this;
    }

    public Connection getConnection() {
        return connection;
    }

    /** send */
    public void m_141995_(Packet<?> packet) {
        connection.m_129520_(packet, null, true);
    }

    /** getRemoteAddress */
    public SocketAddress m_264262_() {
        return connection.remoteAddress();
    }

    /** teleport: within the player's level */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        // Moves the player straight away and sends no packet, whereas Minecraft's teleport also
        // sends the client a position packet and waits for it to confirm.
        f_9743_.m_8999_(f_9743_.m_284548_(), x, y, z, yRot, xRot);
    }
}
