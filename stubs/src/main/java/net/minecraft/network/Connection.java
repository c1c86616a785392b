// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network;

import java.net.SocketAddress;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.Packet;

/**
 * A client's connection. In the stand-in server the far end is the console: a packet sent is handed to
 * the client consumer (which shows it), a packet received is handled at once by the listener.
 */
public class Connection {
    /** packetListener */
    public PacketListener f_129470_;
    private final SocketAddress address;
    private final Consumer<Packet<?>> client;

    public Connection(SocketAddress address, Consumer<Packet<?>> client) {
        this.address = address;
        this.client = client;
    }

    /** The client's address. */
    public SocketAddress remoteAddress() {
        return address;
    }

    /** sendPacket */
    public void m_129520_(Packet<?> packet, @Nullable PacketSendListener listener, boolean flush) {
        client.accept(packet);
    }

    /** genericsFtw: hands a received packet to its handler */
    @SuppressWarnings("unchecked")
    public static <T extends PacketListener> void m_129517_(Packet<T> packet, PacketListener listener) {
        packet.m_5797_((T) listener);
    }
}
