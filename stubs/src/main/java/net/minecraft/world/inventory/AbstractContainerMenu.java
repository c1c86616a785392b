// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.inventory;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A screen's server side: its slots, the stack on the client's cursor, and what the client was last sent.
 * Clicks do a small plain pickup / place / swap / quick move; broadcastChanges sends changed slots.
 */
public abstract class AbstractContainerMenu {
    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    /** containerId */
    public final int f_38840_;
    @Nullable
    private final MenuType<?> menuType;
    /** What the client was last sent, per slot. */
    private final NonNullList<ItemStack> remoteSlots = NonNullList.m_122779_();
    private ItemStack carried = ItemStack.f_41583_;
    private ItemStack remoteCarried = ItemStack.f_41583_;
    private int stateId;
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = this.f_38839_.size();
        this.f_38839_.add(slot);
        this.remoteSlots.add(ItemStack.f_41583_);
        return slot;
    }

    /** getSlot */
    public Slot m_38853_(int index) {
        return this.f_38839_.get(index);
    }

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** quickMoveStack */
    public abstract ItemStack m_7648_(Player player, int index);

    /** getCarried */
    public ItemStack m_142621_() {
        return this.carried;
    }

    /** setCarried */
    public void m_142503_(ItemStack stack) {
        this.carried = stack;
    }

    /** getStateId */
    public int m_182424_() {
        return this.stateId;
    }

    /** incrementStateId */
    public int m_182425_() {
        this.stateId = this.stateId + 1 & 32767;
        return this.stateId;
    }

    /** setSynchronizer: also sends the whole content through it */
    public void m_150416_(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        this.m_150429_();
    }

    /** sendAllDataToRemote */
    public void m_150429_() {
        NonNullList<ItemStack> items = NonNullList.m_122779_();
        for (int i = 0; i < this.f_38839_.size(); i++) {
            ItemStack stack = this.f_38839_.get(i).m_7993_().m_41777_();
            this.remoteSlots.set(i, stack);
            items.add(stack);
        }
        this.remoteCarried = this.m_142621_().m_41777_();
        if (this.synchronizer != null) this.synchronizer.m_142589_(this, items, this.remoteCarried, new int[0]);
    }

    /** broadcastChanges: sends every slot (and the cursor) that differs from what the client was sent */
    public void m_38946_() {
        for (int i = 0; i < this.f_38839_.size(); i++) {
            ItemStack stack = this.f_38839_.get(i).m_7993_();
            if (!matches(this.remoteSlots.get(i), stack)) {
                ItemStack copy = stack.m_41777_();
                this.remoteSlots.set(i, copy);
                if (this.synchronizer != null) this.synchronizer.m_142074_(this, i, copy);
            }
        }
        if (!matches(this.remoteCarried, this.m_142621_())) {
            this.remoteCarried = this.m_142621_().m_41777_();
            if (this.synchronizer != null) this.synchronizer.m_142529_(this, this.remoteCarried);
        }
    }

    /** setItem: a slot set from the client side */
    public void m_182406_(int slot, int stateId, ItemStack stack) {
        this.m_38853_(slot).m_5852_(stack);
        this.stateId = stateId;
    }

    /** canTakeItemForPickAll */
    public boolean m_5882_(ItemStack stack, Slot slot) {
        return true;
    }

    /** canDragTo */
    public boolean m_5622_(Slot slot) {
        return true;
    }

    /** removed: the screen closed; a stack still on the cursor goes back to the player */
    public void m_6877_(Player player) {
        if (!this.m_142621_().m_41619_()) {
            player.m_36356_(this.m_142621_());
            this.m_142503_(ItemStack.f_41583_);
        }
    }

    /**
     * clicked: button 0 takes/places the whole stack, button 1 half/one; QUICK_MOVE calls quickMoveStack.
     * Other click types, and clicks outside the slots, do nothing here.
     */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= this.f_38839_.size()) return;
        Slot slot = this.f_38839_.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            this.m_7648_(player, slotId);
        } else if (clickType == ClickType.PICKUP && (button == 0 || button == 1)) {
            ItemStack inSlot = slot.m_7993_();
            ItemStack carried = this.m_142621_();
            if (carried.m_41619_()) {
                if (!inSlot.m_41619_()) this.m_142503_(slot.m_6201_(button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2));
            } else if (slot.m_5857_(carried)) {
                if (inSlot.m_41619_()) {
                    int amount = button == 0 ? carried.m_41613_() : 1;
                    ItemStack placed = carried.m_41777_();
                    placed.m_41764_(amount);
                    carried.m_41774_(amount);
                    slot.m_5852_(placed);
                } else if (sameItem(inSlot, carried)) {
                    int amount = Math.min(button == 0 ? carried.m_41613_() : 1, slot.f_40218_.m_6893_() - inSlot.m_41613_());
                    if (amount > 0) {
                        inSlot.m_41769_(amount);
                        carried.m_41774_(amount);
                        slot.m_6654_();
                    }
                } else {
                    slot.m_5852_(carried);
                    this.m_142503_(inSlot);
                }
                if (this.m_142621_().m_41619_()) this.m_142503_(ItemStack.f_41583_);
            }
        }
    }

    /** moveItemStackTo: merges into equal stacks of the range first, then fills empty slots */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = this.f_38839_.get(backwards ? end - 1 - n : start + n);
                ItemStack inSlot = slot.m_7993_();
                int max = slot.f_40218_.m_6893_();
                if (pass == 0 && !inSlot.m_41619_() && sameItem(inSlot, stack) && inSlot.m_41613_() < max) {
                    int amount = Math.min(stack.m_41613_(), max - inSlot.m_41613_());
                    inSlot.m_41769_(amount);
                    stack.m_41774_(amount);
                    slot.m_6654_();
                    moved = true;
                } else if (pass == 1 && inSlot.m_41619_() && slot.m_5857_(stack)) {
                    ItemStack placed = stack.m_41777_();
                    placed.m_41764_(Math.min(stack.m_41613_(), max));
                    stack.m_41774_(placed.m_41613_());
                    slot.m_5852_(placed);
                    moved = true;
                }
            }
        }
        return moved;
    }

    private static boolean sameItem(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.m_41783_(), b.m_41783_());
    }

    private static boolean matches(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
        return sameItem(a, b) && a.m_41613_() == b.m_41613_();
    }
}
