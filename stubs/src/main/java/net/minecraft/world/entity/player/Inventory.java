// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.entity.player;

import java.util.Objects;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0-8 the hotbar). */
public class Inventory implements Container {
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    /** selected: the hotbar slot in hand */
    public int f_35977_;
    /** player */
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** add: merges into equal stacks first, then fills empty slots; what does not fit stays in the stack */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
                ItemStack inSlot = f_35974_.get(i);
                // Always 64 here; Minecraft also caps by the item's own maximum stack size.
                int max = m_6893_();
                if (pass == 0 && !inSlot.m_41619_() && inSlot.m_41720_() == stack.m_41720_()
                        && Objects.equals(inSlot.m_41783_(), stack.m_41783_()) && inSlot.m_41613_() < max) {
                    int amount = Math.min(stack.m_41613_(), max - inSlot.m_41613_());
                    inSlot.m_41769_(amount);
                    stack.m_41774_(amount);
                } else if (pass == 1 && inSlot.m_41619_()) {
                    ItemStack placed = stack.m_41777_();
                    placed.m_41764_(Math.min(stack.m_41613_(), max));
                    stack.m_41774_(placed.m_41613_());
                    f_35974_.set(i, placed);
                }
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    @Override
    public int m_6643_() {
        // Only the 36 main slots; Minecraft also counts four armor slots and the offhand, 41 in
        // all.
        return f_35974_.size();
    }

    @Override
    public boolean m_7983_() {
        for (ItemStack stack : f_35974_) {
            if (!stack.m_41619_()) return false;
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int index) {
        return index >= 0 && index < f_35974_.size() ? f_35974_.get(index) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int index, int count) {
        ItemStack stack = m_8020_(index);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41777_();
        taken.m_41764_(Math.min(count, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        if (stack.m_41619_()) f_35974_.set(index, ItemStack.f_41583_);
        m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int index) {
        ItemStack stack = m_8020_(index);
        if (index >= 0 && index < f_35974_.size()) f_35974_.set(index, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int index, ItemStack stack) {
        if (index >= 0 && index < f_35974_.size()) f_35974_.set(index, stack);
        m_6596_();
    }

    /** setChanged */
    @Override
    public void m_6596_() {
        ++timesChanged;
    }

    @Override
    public boolean m_6542_(Player player) {
        // Minecraft instead accepts any player who is not removed and is within 8 blocks of the
        // owner.
        return player == f_35978_;
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < f_35974_.size(); i++) f_35974_.set(i, ItemStack.f_41583_);
        m_6596_();
    }
}
