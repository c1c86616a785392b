// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Sets a property of the client's screen (furnace arrow, brewing bubbles, ...). */
public class ClientboundContainerSetDataPacket implements Packet<ClientGamePacketListener> {
    private final int containerId;
    private final int id;
    private final int value;

    public ClientboundContainerSetDataPacket(int containerId, int id, int value) {
        this.containerId = containerId;
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return "property " + this.id + " of #" + this.containerId + " = " + this.value;
    }
}
