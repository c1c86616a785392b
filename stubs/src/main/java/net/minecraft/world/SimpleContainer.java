// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A container backed by a fixed-size list of stacks. */
public class SimpleContainer implements Container {
    private final int size;
    public final NonNullList<ItemStack> f_19147_;

    public SimpleContainer(int size) {
        this.size = size;
        this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() { return this.size; }

    @Override
    public boolean m_7983_() {
        for (ItemStack stack : this.f_19147_) if (!stack.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int index) {
        return index >= 0 && index < this.f_19147_.size() ? this.f_19147_.get(index) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int index, int count) {
        ItemStack stack = this.m_8020_(index);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41777_();
        taken.m_41764_(Math.min(count, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        if (stack.m_41619_()) this.f_19147_.set(index, ItemStack.f_41583_);
        this.m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int index) {
        ItemStack stack = this.m_8020_(index);
        if (stack.m_41619_()) return ItemStack.f_41583_;
        this.f_19147_.set(index, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int index, ItemStack stack) {
        this.f_19147_.set(index, stack);
        if (!stack.m_41619_() && stack.m_41613_() > this.m_6893_()) stack.m_41764_(this.m_6893_());
        this.m_6596_();
    }

    /**
     * Does nothing here; Minecraft's SimpleContainer tells each listener it was given that the
     * content changed.
     */
    @Override
    public void m_6596_() {}

    @Override
    public boolean m_6542_(Player player) { return true; }

    @Override
    public void m_6211_() {
        this.f_19147_.clear();
        this.m_6596_();
    }
}
