// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Closes the client's screen with the given container id. */
public class ClientboundContainerClosePacket implements Packet<ClientGamePacketListener> {
    private final int containerId;

    public ClientboundContainerClosePacket(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public String toString() {
        return "closed screen #" + this.containerId;
    }
}
