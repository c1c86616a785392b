// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network;

/** Told when a packet has been sent. */
public interface PacketSendListener {
    default void m_243097_() {
    }
}
