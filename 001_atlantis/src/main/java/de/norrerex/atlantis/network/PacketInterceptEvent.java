/*
 * Carries one intercepted packet through the event bus, together with its connection, player and
 * direction. Handlers may cancel it, which the hooks treat as dropping the packet. They may also
 * replace the packet via setPacket, which the hooks detect through isPacketChanged.
 */
package de.norrerex.atlantis.network;

import de.norrerex.atlantis.util.entity.PlayerReference;

import java.util.function.Consumer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Cancelable lets the bus's post report whether any handler cancelled the event.
 */
@Cancelable
public class PacketInterceptEvent extends Event {
    private final Connection network;
    private final PlayerReference reference;
    /**
     * Mutable so that handlers can swap in a replacement.
     */
    private Packet<?> packet;
    private final PacketFlow direction;
    /**
     * Becomes true on any setPacket call, even one with the same packet, and is never reset.
     */
    private boolean packetChanged = false;

    public PacketInterceptEvent(Connection network, PlayerReference reference, Packet<?> packet, PacketFlow direction) {
        this.network = network;
        this.reference = reference;
        this.packet = packet;
        this.direction = direction;
    }

    public Connection getNetwork() {
        return this.network;
    }

    public PlayerReference getReference() {
        return this.reference;
    }

    /**
     * The packet's own direction: clientbound when sent to the player, serverbound when received.
     */
    public PacketFlow getDirection() {
        return this.direction;
    }

    public boolean isClientbound() {
        return this.getDirection() == PacketFlow.CLIENTBOUND;
    }

    public boolean isServerbound() {
        return this.getDirection() == PacketFlow.SERVERBOUND;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Packet<?>> void castPacket(Class<T> type, Consumer<T> ifIs) {
        // Runs the consumer only when the packet is an instance of the given type; the raw cast
        // skips a generic check that Java cannot express here.
        if (type.isInstance(this.getPacket())) ((Consumer) ifIs).accept(this.getPacket());
    }

    public Packet<?> getPacket() {
        return this.packet;
    }

    public void setPacket(Packet<?> packet) {
        this.packet = packet;
        this.packetChanged = true;
    }

    public boolean isPacketChanged() {
        return this.packetChanged;
    }
}
