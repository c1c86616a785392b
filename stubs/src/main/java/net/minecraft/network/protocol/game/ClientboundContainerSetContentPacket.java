// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/** Sets every slot of the client's screen (and its cursor stack) at once. */
public class ClientboundContainerSetContentPacket implements Packet<ClientGamePacketListener> {
    private final int containerId;
    private final int stateId;
    private final List<ItemStack> items;
    private final ItemStack carriedItem;

    public ClientboundContainerSetContentPacket(int containerId, int stateId, List<ItemStack> items, ItemStack carriedItem) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.items = List.copyOf(items);
        this.carriedItem = carriedItem.m_41777_();
    }

    /** Only the slots that hold something, e.g. {@code contents of #1 (63 slots): 0: 1 minecraft:diamond "A"; 1: ...}. */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("contents of #" + this.containerId + " (" + this.items.size() + " slots):");
        int shown = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).m_41619_()) continue;
            builder.append(shown++ == 0 ? " " : "; ").append(i).append(": ").append(ClientboundContainerSetSlotPacket.describe(this.items.get(i)));
        }
        if (shown == 0) builder.append(" all empty");
        if (!this.carriedItem.m_41619_()) builder.append("; cursor: ").append(ClientboundContainerSetSlotPacket.describe(this.carriedItem));
        return builder.toString();
    }
}
