// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network.protocol.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/**
 * Sets one slot on the client: container id -1 is the cursor stack, -2 the player's own inventory
 * (slot = inventory index), any other id a slot of the open screen with that id.
 */
public class ClientboundContainerSetSlotPacket implements Packet<ClientGamePacketListener> {
    private final int containerId;
    private final int stateId;
    private final int slot;
    private final ItemStack itemStack;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slot = slot;
        this.itemStack = itemStack.m_41777_();
    }

    @Override
    public String toString() {
        if (this.containerId == -1) return "cursor: " + describe(this.itemStack);
        if (this.containerId == -2) return "inventory slot " + this.slot + ": " + describe(this.itemStack);
        return "slot " + this.slot + " in #" + this.containerId + ": " + describe(this.itemStack);
    }

    /** {@code empty}, or count, item id, the custom name in quotes and the lore lines, e.g. {@code 1 minecraft:diamond "Name" [line | line]}. */
    static String describe(ItemStack stack) {
        if (stack.m_41619_()) return "empty";
        StringBuilder builder = new StringBuilder().append(stack.m_41613_()).append(' ')
                .append(stack.m_41720_().m_204114_().m_205785_().m_135782_());
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("display")) {
            CompoundTag display = tag.m_128469_("display");
            if (display.m_128441_("Name")) builder.append(" \"").append(jsonText(display.m_128461_("Name"))).append('"');
            ListTag lore = display.m_128437_("Lore", Tag.TAG_STRING);
            if (!lore.isEmpty()) {
                builder.append(" [");
                for (int i = 0; i < lore.size(); i++) builder.append(i == 0 ? "" : " | ").append(jsonText(lore.m_128778_(i)));
                builder.append(']');
            }
        }
        return builder.toString();
    }

    /** The text a client shows for a component, without formatting codes. */
    static String plain(Component component) {
        return component == null ? "" : stripCodes(component.getString());
    }

    /** The text of a component stored as JSON (its "text" followed by its "extra" parts), without formatting codes. */
    private static String jsonText(String json) {
        try {
            StringBuilder builder = new StringBuilder();
            appendText(JsonParser.parseString(json), builder);
            return stripCodes(builder.toString());
        } catch (RuntimeException e) {
            return stripCodes(json);
        }
    }

    private static void appendText(JsonElement element, StringBuilder builder) {
        if (element.isJsonPrimitive()) builder.append(element.getAsString());
        else if (element.isJsonArray()) element.getAsJsonArray().forEach(e -> appendText(e, builder));
        else if (element.isJsonObject()) {
            if (element.getAsJsonObject().has("text")) builder.append(element.getAsJsonObject().get("text").getAsString());
            if (element.getAsJsonObject().has("extra")) appendText(element.getAsJsonObject().get("extra"), builder);
        }
    }

    private static String stripCodes(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
