// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network.protocol.game;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.protocol.Packet;

/** Turns the client's player (from its eyes or feet) to look at a point. */
public class ClientboundPlayerLookAtPacket implements Packet<ClientGamePacketListener> {
    private final EntityAnchorArgument.Anchor fromAnchor;
    private final double x;
    private final double y;
    private final double z;

    public ClientboundPlayerLookAtPacket(EntityAnchorArgument.Anchor fromAnchor, double x, double y, double z) {
        this.fromAnchor = fromAnchor;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "looking at " + this.x + " " + this.y + " " + this.z + " (from " + String.valueOf(this.fromAnchor).toLowerCase() + ")";
    }
}
