// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;

/** A packet; the stand-in server shows a packet a player is sent by its toString(). */
public interface Packet<T extends PacketListener> {
    /** write: the stand-in has no wire, so its own packets write nothing */
    default void m_5779_(FriendlyByteBuf buffer) {}

    /** handle: the stand-in has no client, so its own packets are only shown */
    default void m_5797_(T listener) {}

    /** isSkippable */
    default boolean m_6588_() {
        return false;
    }
}
