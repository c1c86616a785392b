// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.nbt.CompoundTag;

import java.util.UUID;

/**
 * No getters here, unlike Minecraft's class, which exposes the id, name, amount and operation.
 */
public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    /** The modifier as the item tag keeps it. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", name);
        tag.m_128365_("Amount", net.minecraft.nbt.DoubleTag.valueOf(amount));
        tag.m_128405_("Operation", operation.ordinal());
        tag.m_128362_("UUID", id);
        return tag;
    }

    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }
}
