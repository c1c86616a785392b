/*
 * Serves a chest-style menu whose slots show button displays from an AquaUIInventory instead of
 * real items, and turns each click into a ClickState. Each click goes either to drag handling or
 * to the page's button callbacks. Display changes are only flagged by updateDisplay and are pushed
 * later by updateDisplayEnqueued. That method sends changed slots one by one, or the whole list
 * after a forced refresh, and reopens the UI when the page options' hash has changed. The
 * item-moving paths report nothing moved, and closing runs through AquaUI.runSync, where the page
 * may refuse the close.
 */
package de.norrerex.atlantis.ui.internal;

import com.google.common.collect.Lists;

import de.norrerex.atlantis.ui.api.AquaUI;
import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.ClickData;
import de.norrerex.atlantis.ui.api.ClickState;
import de.norrerex.atlantis.ui.api.StopDragResult;

import java.util.List;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.server.SSetSlotPacket;
import net.minecraft.util.NonNullList;

public class AquaUIContainer extends Container implements IAquaContainer {

    /**
     * These hide the superclass fields of the same name; addSlot fills both these and the
     * superclass slot list, and getSlot reads from this list.
     */
    public NonNullList<ItemStack> inventoryItemStacks = NonNullList.create();
    public List<Slot> inventorySlots = Lists.newArrayList();

    private final AquaUIInventory inventory;
    /**
     * The previous click, passed to tryDoubleClick so that consecutive clicks can be recognised as
     * a double click.
     */
    private ClickState lastClick = null;

    /**
     * Set by updateDisplay and cleared by updateDisplayEnqueued once the pending changes have been
     * sent.
     */
    private boolean enqueueUpdate = false;
    /**
     * Options hash at the last open; a different hash in updateDisplayEnqueued makes the UI
     * reopen.
     */
    private int lastPageHash;
    /**
     * Set just before a reopen so that the close it causes skips the page's onClose handling.
     */
    private boolean changingPage = false;
    private boolean forceAll = false;

    public AquaUIContainer(AquaUIInventory inventory, PlayerEntity player) {
        // The window type comes from the current page's form factor, and the window id is always
        // 1.
        super(inventory.getOptions().getFormFactor().getType(inventory.getOptions()), 1);
        this.lastPageHash = inventory.getOptions().hashCode();
        PlayerInventory playerInventory = player.inventory;
        this.inventory = inventory;
        inventory.openInventory(player);
        // Row layouts place the player inventory below the menu rows, shifted by (rows - 4) * 18:
        // with 6 rows the shift is 36, so the main inventory starts at y 139 and the hotbar sits
        // at y 197; with 3 rows the shift is -18, giving 85 and 143.
        if (inventory.getOptions().getFormFactor().hasRows()) {
            int rowCount = inventory.getSizeInventory() / 9;
            int i = (rowCount - 4) * 18;
            for (int j = 0; j < rowCount; j++) {
                for (int l = 0; l < 9; l++) {
                    this.addSlot(new Slot(inventory, l + j * 9, 8 + l * 18, 18 + j * 18));
                }
            }

            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 9; k++) {
                    this.addSlot(new Slot(playerInventory, k + j * 9 + 9, 8 + k * 18, 103 + j * 18 + i));
                }
            }

            for (int j = 0; j < 9; j++) {
                this.addSlot(new Slot(playerInventory, j, 8 + j * 18, 161 + i));
            }
        } else {
            // Form factors without rows put every menu slot at 0,0 and the player inventory at
            // fixed heights 51 and 109.
            for (int l = 0; l < this.inventory.getSizeInventory(); l++) {
                this.addSlot(new Slot(this.inventory, l, 0, 0));
            }
            for (int l = 0; l < 3; l++) {
                for (int k = 0; k < 9; k++) {
                    this.addSlot(new Slot(playerInventory, k + l * 9 + 9, 8 + k * 18, l * 18 + 51));
                }
            }
            for (int k = 0; k < 9; k++) {
                this.addSlot(new Slot(playerInventory, k, 8 + k * 18, 109));
            }
        }
    }

    @Override
    protected Slot addSlot(Slot slotIn) {
        // Slot numbers follow the order of adding: menu slots first, then the 27 main inventory
        // slots, then the 9 hotbar slots.
        slotIn.slotNumber = this.inventorySlots.size();
        this.inventorySlots.add(slotIn);
        this.inventoryItemStacks.add(ItemStack.EMPTY);
        super.inventorySlots.add(slotIn);
        return slotIn;
    }

    @Override
    public AquaUIInventory getAquaUIInventory() {
        return this.inventory;
    }

    @Override
    public boolean canInteractWith(PlayerEntity playerIn) {
        return true;
    }

    @Override
    public ItemStack transferStackInSlot(PlayerEntity player, int index) {
        // A shift-click moves nothing; it reopens the UI with the current page and buttons, which
        // redraws whatever the client predicted.
        AquaUI.openUI(this.inventory.player, this.inventory.page, this.inventory.buttons);
        return ItemStack.EMPTY;
    }

    public boolean getCanCraft(PlayerEntity player) {
        return true;
    }

    private void clearDraggingStack() {
        // -1 is the value slotClick checks to know that no drag is active.
        this.inventory.draggingIndex = -1;
        this.inventory.draggingButton = Button.emptyButton();
    }

    /**
     * Asks the page what happens to the dragged button dropped on slot. SNAPBACK returns it to its
     * origin, and DISALLOW keeps the drag going and resends the cursor item. DESTROY drops the
     * button. EXCHANGE places it on slot and picks up whatever was there, while EXCHANGE_INSTANT
     * swaps the two buttons and ends the drag.
     */
    private ItemStack onStopDrag(int slot, ClickState state) {
        StopDragResult result = this.inventory.page.onStopDrag(this.inventory.player, this.inventory.draggingIndex, slot, state);
        switch(result) {
            case SNAPBACK:
                this.inventory.buttons.setButton(this.inventory.draggingIndex, this.inventory.currentPage, this.inventory.draggingButton);
                this.clearDraggingStack();
                this.updateDisplay(true);
                return ItemStack.EMPTY;
            case DISALLOW:
                // Window -1 and slot -1 address the client's cursor stack, so the dragged button
                // stays on the cursor.
                SSetSlotPacket disallowPacket = new SSetSlotPacket(-1, -1, this.inventory.draggingButton.getDisplay());
                this.inventory.player.connection.sendPacket(disallowPacket);
                return ItemStack.EMPTY;
            case DESTROY:
                this.clearDraggingStack();
                this.updateDisplay(false);
                return ItemStack.EMPTY;
            case EXCHANGE:
            case EXCHANGE_INSTANT:
                Button dragged = this.inventory.draggingButton;
                Button clicked = this.inventory.buttons.getButton(slot, this.inventory.currentPage);
                // An empty target is replaced by a fresh empty button before both buttons are
                // marked dirty.
                if (clicked.empty) clicked = Button.emptyButton();
                dragged.markDirty();
                clicked.markDirty();
                this.inventory.buttons.setButton(slot, this.inventory.currentPage, dragged);
                ItemStack value;
                if (result == StopDragResult.EXCHANGE) {
                    // Dropping onto an empty slot ends the drag; otherwise the displaced button
                    // becomes the new dragged button and is shown on the cursor.
                    if (clicked.empty) {
                        this.clearDraggingStack();
                        this.updateDisplay(true);
                        value = ItemStack.EMPTY;
                    }
                    else {
                        this.inventory.draggingButton = clicked;
                        SSetSlotPacket exchangePacket = new SSetSlotPacket(-1, -1, this.inventory.draggingButton.getDisplay());
                        this.inventory.player.connection.sendPacket(exchangePacket);
                        value = this.inventory.draggingButton.getDisplay();
                    }
                } else {
                    // When the button is dropped on its own origin, the origin already holds it
                    // from the setButton above, so writing the target back there would overwrite
                    // it.
                    if (this.inventory.draggingIndex != slot) this.inventory.buttons.setButton(this.inventory.draggingIndex, this.inventory.currentPage, clicked);
                    this.clearDraggingStack();
                    value = ItemStack.EMPTY;
                    this.updateDisplay(true);
                }
                this.updateDisplay(true);
                return value;
            default:
                break;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack slotClick(int slot, int dragType, ClickType clickTypeIn, PlayerEntity player) {
        // Negative slots, such as clicks outside the window, have no button, so the stack stays
        // empty.
        ItemStack stack = slot >= 0 ? this.inventory.buttons.getButton(slot, this.inventory.currentPage).getDisplay() : ItemStack.EMPTY;
        // A collect-all double click counts as a plain pickup with an empty stack, so the
        // drag-start check below rejects it.
        if (clickTypeIn == ClickType.PICKUP_ALL) {
            clickTypeIn = ClickType.PICKUP;
            stack = ItemStack.EMPTY;
        }
        if (this.inventory.getOptions().isDraggable() && clickTypeIn == ClickType.QUICK_CRAFT) {
            // Drag start (0 left, 4 right) is left to Container. dragType 1 is read as the left
            // button and 5 as the right; either drops the current drag on this slot.
            if (dragType == 0 || dragType == 4) return super.slotClick(slot, dragType, clickTypeIn, player);
            else if (dragType == 1 || dragType == 5) {
                // Mouse button 0 for dragType 1 and 1 for dragType 5; the drop is then handled by
                // onStopDrag.
                ClickState state = new ClickState(ClickState.MouseButton.get(dragType == 1 ? 0 : 1), ClickState.ClickStyle.get(clickTypeIn), this.inventory.currentPage);
                this.lastClick = state;
                this.onStopDrag(slot, state);
                return ItemStack.EMPTY;
            } else if (dragType == 2) return ItemStack.EMPTY;
            else return stack;
        }
        PlayerInventory playerInventory = player.inventory;
        // The server-side cursor is cleared on every click, so a menu item never stays in the
        // player's hand.
        playerInventory.setItemStack(ItemStack.EMPTY);
        ClickState state = new ClickState(ClickState.MouseButton.get(dragType), ClickState.ClickStyle.get(clickTypeIn), this.inventory.currentPage);
        state.tryDoubleClick(this.lastClick);
        this.lastClick = state;
        // With dragging enabled, a pickup on a non-empty slot starts a drag when none is active
        // and the page agrees. The button is then lifted out, leaving emptyButton(slot) in its
        // place. A pickup while a drag is active ends it.
        if (this.inventory.getOptions().isDraggable() && clickTypeIn == ClickType.PICKUP) {
            if (this.inventory.draggingIndex == -1 && !stack.isEmpty()) {
                if (this.inventory.page.onStartDrag(this.inventory.player, slot, state)) {
                    this.inventory.draggingIndex = slot;
                    this.inventory.draggingButton = this.inventory.buttons.getButton(slot, this.inventory.currentPage);
                    this.inventory.buttons.setButton(slot, this.inventory.currentPage, Button.emptyButton(slot));
                    this.updateDisplay(false);
                    return stack;
                }
            } else if (this.inventory.draggingIndex > -1) {
                this.onStopDrag(slot, state);
                return stack;
            }
        }
        // Any other click forces a full redraw to undo the client's own prediction of the click.
        this.resetDisplay();
        Button button = this.inventory.buttons.getButton(slot, this.inventory.currentPage);
        // The button responds when presses is -999 or positive; a positive count drops by one per
        // press, so a button starting at 3 stops responding after its third click.
        if (button.presses == -999 || button.presses > 0) {
            if (button.presses > 0) button.presses--;
            // onButtonClick runs at most once per player until updateDisplayEnqueued removes the
            // lock; clickAction runs whether or not the lock is held.
            if (!AquaUI.locked.contains(this.inventory.player.getUniqueID())) {
                this.inventory.page.onButtonClick(this.inventory.player, slot, state);
                AquaUI.locked.add(this.inventory.player.getUniqueID());
            }
            if (button.clickAction != null) button.clickAction.accept(new ClickData(this.inventory.player, slot, state));
        }
        return ItemStack.EMPTY;
    }

    @Override
    protected boolean mergeItemStack(ItemStack stack, int start, int end, boolean backwards) {
        return false;
    }

    @Override
    public boolean canMergeSlot(ItemStack stack, Slot slotIn) {
        return false;
    }

    @Override
    public void onContainerClosed(PlayerEntity playerIn) {
        if (playerIn instanceof ServerPlayerEntity) {
            ServerPlayerEntity player = (ServerPlayerEntity) playerIn;
            // Deferred through runSync. If a page change caused the close, the flag is cleared and
            // nothing else happens; otherwise the UI is reopened when the page's onClose returns
            // false.
            AquaUI.runSync(player, null, () -> {
                super.onContainerClosed(playerIn);
                this.inventory.closeInventory(playerIn);
                player.sendContainerToPlayer(player.container);
                if (this.changingPage) this.changingPage = false;
                else if (!this.inventory.page.onClose(player)) AquaUI.openUI(player, this.inventory.page, this.inventory.buttons, true);
            });
        }
    }

    @Override
    public void putStackInSlot(int slotID, ItemStack stack) {}

    @Override
    public boolean canDragIntoSlot(Slot slotIn) {
        return false;
    }

    public void resetDisplay() {
        this.updateDisplay(true);
    }


    public void updateDisplay(boolean forceAll) {
        this.updateDisplay(this.inventory.player, forceAll);
    }

    @Override
    public void updateDisplay(ServerPlayerEntity player, boolean forceAll) {
        this.enqueueUpdate = true;
        // Only records the request; ORing keeps a pending full refresh from being lowered by a
        // later partial request.
        this.forceAll = this.forceAll || forceAll;
    }

    /**
     * Flushes a pending update on the player's sync task. Each button that is forced or has
     * changed is written back and marked clean, and an empty button is cleared from the grid.
     * Partial updates send one slot packet per changed button, while a forced update sends the
     * whole stack list once. The cursor is then resent while a drag is active, and the click lock
     * is released.
     */
    public void updateDisplayEnqueued(ServerPlayerEntity player) {
        AquaUI.runSync(player, null, () -> {
            if (this.enqueueUpdate) {
                int pageHash = this.inventory.getOptions().hashCode();
                if (this.lastPageHash == pageHash) {
                    for (int i = 0; i < this.inventory.buttons.size(true); i++) {
                        Button button = this.inventory.buttons.getButton(i, this.inventory.currentPage);
                        if (this.forceAll || (button != null && button.hasChanged)) {
                            ItemStack display = button != null && !button.empty ? button.getDisplay() : ItemStack.EMPTY;
                            this.inventory.buttons.setButton(i, this.inventory.currentPage, button);
                            if (button != null) {
                                button.markClean();
                                if (button.empty) this.inventory.buttons.clearButton(i, this.inventory.currentPage);
                            }
                            if (!this.forceAll) player.connection.sendPacket(new SSetSlotPacket(this.windowId, i, display));
                        }
                    }
                    if (this.forceAll) {
                        player.sendAllContents(this, this.inventory.buttons.getAsStackList(this.inventory.currentPage, true));
                        this.forceAll = false;
                    }
                    if (!this.inventory.draggingButton.empty) {
                        SSetSlotPacket packet = new SSetSlotPacket(-1, -1, this.inventory.draggingButton.getDisplay());
                        player.connection.sendPacket(packet);
                    }
                } else {
                    // The options have changed, so the UI is reopened on the same page number;
                    // changingPage makes the resulting close skip onClose.
                    this.changingPage = true;
                    this.lastPageHash = pageHash;
                    AquaUI.openUI(player, this.inventory.page, this.inventory.currentPage);
                }
                this.enqueueUpdate = false;
                AquaUI.locked.remove(player.getUniqueID());
            }
        });
    }

    /**
     * Ids beyond the last slot are clamped: with 63 slots, id 100 returns slot 62.
     */
    public Slot getSlot(int slotId) { return this.inventorySlots.get(Math.min(this.inventorySlots.size() - 1, slotId)); }

    /**
     * Display updates go out only through updateDisplayEnqueued.
     */
    @Override
    public void detectAndSendChanges() {
        // Do nothing
    }

}
