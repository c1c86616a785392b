/*
 * Hooks two Connection methods so that packets on a player's game connection first pass through a
 * PacketInterceptEvent on Atlantis.EVENT_BUS. m_129520_ is hooked per connection as clientbound
 * traffic, and the static m_129517_ as serverbound traffic. A handler can cancel the event to drop
 * the packet. It can also set a new packet, in which case the original call is cancelled and the
 * replacement goes on instead.
 */
package de.norrerex.atlantis.mixin;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.network.PacketInterceptEvent;
import de.norrerex.atlantis.network.PacketInterceptWrapper;
import de.norrerex.atlantis.util.entity.PlayerReference;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Connection.class)
public abstract class ConnectionMixin {
    /**
     * Listener currently attached to this connection; only a ServerGamePacketListenerImpl leads to
     * interception.
     */
    @Shadow
    private PacketListener f_129470_;
    @Shadow
    protected abstract void m_129520_(Packet<?> packet, @Nullable PacketSendListener listener, boolean flush);

    @Inject(method = "m_129520_", at = @At("HEAD"), cancellable = true)
    public void onSendPacket(Packet<?> packet, PacketSendListener listener, boolean flush, CallbackInfo ci) {
        // Wrapped packets were already intercepted, so they pass through untouched.
        if (packet instanceof PacketInterceptWrapper) return;
        if (!(this.f_129470_ instanceof ServerGamePacketListenerImpl connection)) return;
        // Packets for a connection whose player cannot be resolved are left alone.
        Optional<PlayerReference> reference = PlayerReference.getSafely(connection.f_9743_);
        if (reference.isEmpty()) return;
        final PacketInterceptEvent event = new PacketInterceptEvent((Connection) (Object) this, reference.get(), packet, PacketFlow.CLIENTBOUND);
        // post returns true when a handler cancelled the event, and cancelling here drops the
        // packet entirely.
        if (Atlantis.EVENT_BUS.post(event)) ci.cancel();
        else if (event.isPacketChanged()) {
            ci.cancel();
            // Re-enters m_129520_ with the handler's packet in place of the original, keeping the
            // same listener and flush flag.
            this.m_129520_(event.getPacket(), listener, flush);
        }
    }

    @Inject(method = "m_129517_", at = @At("HEAD"), cancellable = true)
    private static <T extends PacketListener> void onGenericsFtw(Packet<T> packet, PacketListener handler, CallbackInfo ci) {
        if (packet instanceof PacketInterceptWrapper) return;
        // In this static hook the handler is passed in, so the player and connection come from it
        // rather than from instance state.
        if (!(handler instanceof ServerGamePacketListenerImpl connection)) return;
        Optional<PlayerReference> reference = PlayerReference.getSafely(connection.f_9743_);
        if (reference.isEmpty()) return;
        final PacketInterceptEvent event = new PacketInterceptEvent(connection.getConnection(), reference.get(), packet, PacketFlow.SERVERBOUND);
        if (Atlantis.EVENT_BUS.post(event)) ci.cancel();
        else if (event.isPacketChanged()) {
            ci.cancel();
            // Wrapped, so the replacement is handled without being intercepted again.
            Connection.m_129517_(new PacketInterceptWrapper<>(event.getPacket()), handler);
        }
    }
}
