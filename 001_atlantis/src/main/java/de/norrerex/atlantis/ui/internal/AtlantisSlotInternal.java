/*
 * Slot that follows its inventory's draggable flag, read on every call so setDraggable takes
 * effect at once: without dragging, the first override returns false and the second returns an
 * empty stack instead of calling the superclass.
 */
package de.norrerex.atlantis.ui.internal;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.container.Slot;
import net.minecraft.item.ItemStack;

public class AtlantisSlotInternal extends Slot {

    private final AtlantisInventoryInternal inventory;

    public AtlantisSlotInternal(AtlantisInventoryInternal inventory, int slot, int x, int y) {
        super(inventory, slot, x, y);
        this.inventory = inventory;
    }

    @Override
    public boolean func_82869_a(PlayerEntity player) {
        return this.inventory.isDraggable();
    }

    @Override
    public ItemStack func_190901_a(PlayerEntity player, ItemStack stack) {
        return this.inventory.isDraggable() ? super.func_190901_a(player, stack) : ItemStack.field_190927_a;
    }
}
