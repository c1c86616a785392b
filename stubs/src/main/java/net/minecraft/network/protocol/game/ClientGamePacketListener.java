// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client side of the play phase: receives the clientbound game packets. */
public interface ClientGamePacketListener extends PacketListener {
}
