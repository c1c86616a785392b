// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu: a view on one index of a container. */
public class Slot {
    private final int slot;
    public final Container f_40218_;
    /** index: the slot's number in its menu, set by the menu's addSlot */
    public int f_40219_;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) { return this.f_40218_.m_7013_(this.slot, stack); }

    /** getItem */
    public ItemStack m_7993_() { return this.f_40218_.m_8020_(this.slot); }

    /** hasItem */
    public boolean m_6657_() { return !this.m_7993_().m_41619_(); }

    /** set */
    public void m_5852_(ItemStack stack) {
        this.f_40218_.m_6836_(this.slot, stack);
        this.m_6654_();
    }

    /** setChanged */
    public void m_6654_() { this.f_40218_.m_6596_(); }

    /** remove: takes up to amount items out */
    public ItemStack m_6201_(int amount) { return this.f_40218_.m_7407_(this.slot, amount); }
}
