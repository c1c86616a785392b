// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

/** Opens a screen of the given type and title on the client, under a container id. */
public class ClientboundOpenScreenPacket implements Packet<ClientGamePacketListener> {
    private final int containerId;
    private final MenuType<?> type;
    private final Component title;

    public ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title) {
        this.containerId = containerId;
        this.type = type;
        this.title = title;
    }

    @Override
    public String toString() {
        return "opened screen #" + this.containerId + " " + this.type + " \"" + ClientboundContainerSetSlotPacket.plain(this.title) + "\"";
    }
}
