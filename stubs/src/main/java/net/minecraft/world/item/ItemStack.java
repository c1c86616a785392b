// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Objects;

/** An item, a count and an optional tag. */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(null);

    private final Item item;
    private int count;
    private CompoundTag tag;
    private int popTime;
    private Entity entityRepresentation;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** of: reads {id:"ns:path", Count:Nb, tag:{...}}; an unknown id gives the empty stack. */
    public static ItemStack m_41712_(CompoundTag nbt) {
        Item item = BuiltInRegistries.ITEM.m_7745_(ResourceLocation.m_135820_(nbt.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, nbt.m_128451_("Count"));
        if (nbt.m_128425_("tag", Tag.TAG_COMPOUND)) stack.m_41751_(nbt.m_128469_("tag").m_6426_());
        return stack;
    }

    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }

    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** setCount */
    public void m_41764_(int count) { if (this != f_41583_) this.count = count; }

    /** grow */
    public void m_41769_(int amount) { m_41764_(count + amount); }

    /** shrink */
    public void m_41774_(int amount) { m_41769_(-amount); }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.popTime = popTime;
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** hasTag */
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }

    /** getTag */
    public CompoundTag m_41783_() { return tag; }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) m_41751_(new CompoundTag());
        return tag;
    }

    /** setTag */
    public void m_41751_(CompoundTag tag) { if (this != f_41583_) this.tag = tag; }

    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        if (tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND)) return tag.m_128469_(key);
        CompoundTag element = new CompoundTag();
        m_41784_().m_128365_(key, element);
        return element;
    }

    /** setHoverName: stored as component JSON in display.Name. */
    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41698_("display");
        if (name != null) display.m_128359_("Name", Component.Serializer.m_130703_(name));
        else display.m_128473_("Name");
        return this;
    }

    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    /** setDamageValue */
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }

    /** isDamaged: only items that can take damage count. */
    public boolean m_41768_() {
        return !m_41619_() && item.maxDamage > 0 && !(tag != null && tag.m_128451_("Unbreakable") != 0) && m_41773_() > 0;
    }

    /** setRepairCost */
    public void m_41742_(int cost) { m_41784_().m_128405_("RepairCost", cost); }

    /** setPopTime */
    public void m_41754_(int popTime) { this.popTime = popTime; }

    /** setEntityRepresentation */
    public void m_41636_(Entity entity) { if (!m_41619_()) this.entityRepresentation = entity; }

    /** addAttributeModifier: appended to the AttributeModifiers list. */
    public void m_41643_(Attribute attribute, AttributeModifier modifier, EquipmentSlot slot) {
        m_41784_();
        if (!tag.m_128425_("AttributeModifiers", Tag.TAG_LIST)) tag.m_128365_("AttributeModifiers", new ListTag());
        ListTag list = tag.m_128437_("AttributeModifiers", Tag.TAG_COMPOUND);
        CompoundTag entry = modifier.save();
        entry.m_128359_("AttributeName", attribute.getDescriptionId());
        if (slot != null) entry.m_128359_("Slot", slot.m_20751_());
        list.add(entry);
        tag.m_128365_("AttributeModifiers", list);
    }

    /** mineBlock: tool wear and statistics are plain in the stand-in. */
    public void m_41686_(Level level, BlockState state, BlockPos pos, Player player) { }

    /** Forge: ticks an item entity of this stack lives. */
    public int getEntityLifespan(Level level) { return 6000; }

    /** Forge: true cancels the block break (no item here does). */
    public boolean onBlockStartBreak(BlockPos pos, Player player) { return false; }

    /** Forge: same item, count and tag (limitTags would compare only the tags sent to clients: all of them here). */
    public boolean equals(ItemStack other, boolean limitTags) {
        if (m_41619_()) return other.m_41619_();
        return !other.m_41619_() && count == other.count && item == other.item && Objects.equals(tag, other.tag);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + BuiltInRegistries.ITEM.m_7981_(m_41720_()) + (m_41782_() ? " " + tag : "");
    }
}
