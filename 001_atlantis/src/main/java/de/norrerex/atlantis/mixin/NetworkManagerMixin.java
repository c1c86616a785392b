/*
 * Hooks outgoing packet sends and incoming packet handling on ServerPlayNetHandler connections,
 * posting a PacketInterceptEvent to Atlantis.EVENT_BUS for each packet whose handler resolves to a
 * player reference. A true result from post drops the packet. Otherwise, if the event reports a
 * changed packet, the original call is cancelled and the event's packet is sent or handled in its
 * place. Packets that are already PacketInterceptWrapper instances pass through both hooks
 * untouched.
 */
package de.norrerex.atlantis.mixin;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.network.PacketInterceptEvent;
import de.norrerex.atlantis.network.PacketInterceptWrapper;
import de.norrerex.atlantis.util.entity.PlayerReference;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.INetHandler;
import net.minecraft.network.IPacket;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.ServerPlayNetHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NetworkManager.class)
public abstract class NetworkManagerMixin {

    @Shadow
    private INetHandler field_150744_m; // packetListener
    @Shadow
    protected abstract void func_150732_b(IPacket<?> p_150732_1_, @Nullable GenericFutureListener<? extends Future<? super Void>> p_150732_2_);

    @Inject(method = "sendPacket", at = @At("HEAD"), cancellable = true)
    public void onSendPacket(IPacket<?> packet, GenericFutureListener<? extends Future<? super Void >> listener, CallbackInfo ci) {
        if (!(packet instanceof PacketInterceptWrapper) && field_150744_m instanceof ServerPlayNetHandler) {
            Optional<PlayerReference> reference = PlayerReference.getSafely(((ServerPlayNetHandler)field_150744_m).field_147369_b);
            // Without a player reference there is nothing to attach to the event, so the packet
            // continues unchanged.
            if (reference.isPresent()) {
                PacketInterceptEvent event = new PacketInterceptEvent((NetworkManager)(Object)this, reference.get(), packet);
                if (Atlantis.EVENT_BUS.post(event)) {
                    ci.cancel();
                }
                else if (event.isPacketChanged()) {
                    ci.cancel();
                    // The replacement is handed to the shadowed method rather than to sendPacket,
                    // whose head this hook is injected into.
                    func_150732_b(event.getPacket(), listener);
                }
            }
        }
    }

    @SuppressWarnings("InvalidInjectorMethodSignature")
    @Inject(method = "genericsFtw", at = @At("HEAD"), cancellable = true)
    private static <T extends INetHandler> void onGenericsFtw(IPacket<T> packet, INetHandler handler, CallbackInfo ci) {
        if (!(packet instanceof PacketInterceptWrapper) && handler instanceof ServerPlayNetHandler) {
            Optional<PlayerReference> reference = PlayerReference.getSafely(((ServerPlayNetHandler)handler).field_147369_b);
            if (reference.isPresent()) {
                PacketInterceptEvent event = new PacketInterceptEvent(handler.func_147298_b(), reference.get(), packet);
                if (Atlantis.EVENT_BUS.post(event)) {
                    ci.cancel();
                }
                else if (event.isPacketChanged()) {
                    ci.cancel();
                    // Wrapping the replacement makes the instanceof check at the top of this hook
                    // skip it if it comes through here again.
                    NetworkManager.func_197664_a(new PacketInterceptWrapper<>(event.getPacket()), handler);
                }
            }
        }
    }
}
