// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own inventory screen (container id 0): the 27 main slots, then the 9 hotbar slots. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        for (int row = 0; row < 3; ++row)
            for (int column = 0; column < 9; ++column)
                this.m_38897_(new Slot(inventory, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; ++column)
            this.m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    /** quickMoveStack: main slots to the hotbar and back */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack moved = slot.m_7993_();
        ItemStack result = moved.m_41777_();
        if (!(index < 27 ? this.m_38903_(moved, 27, 36, false) : this.m_38903_(moved, 0, 27, false))) return ItemStack.f_41583_;
        if (moved.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return result;
    }
}
