/*
 * Wraps a packet so the interception hooks recognise it by its type and let it through. Each
 * Packet method forwards to the wrapped packet, so it behaves as the inner one.
 */
package de.norrerex.atlantis.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public class PacketInterceptWrapper<T extends PacketListener> implements Packet<T> {
    private final Packet<T> packet;

    public PacketInterceptWrapper(Packet<T> packet) {
        this.packet = packet;
    }

    @Override
    public void m_5779_(FriendlyByteBuf buffer) { this.packet.m_5779_(buffer); }
    @Override
    public boolean m_6588_() { return this.packet.m_6588_(); }

    @Override
    public void m_5797_(T listener) { this.packet.m_5797_(listener); }

    public Packet<T> unwrap() {
        return this.packet;
    }
}
