/*
 * Shows a page's buttons as item stacks in a server-side container, keeps players from moving
 * those items, and turns clicks and drags into calls on the page. The constructor lays out the
 * page slots followed by the player's main inventory and hotbar. func_184996_a routes each click
 * to the page's onStartDrag, onStopDrag or onButtonClick and then asks for a redraw. updateDisplay
 * only records that a refresh is wanted; updateDisplayEnqueued later does the work on the server
 * thread, sending changed slots or the full list, or reopening the UI when the page options
 * changed. AquaUI.locked is shared with AquaUI: a button click adds the player, and a flushed
 * update removes them.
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

/**
 * Class representing the actual container, prevents players from stealing items, putting items into slots, etc.
 */
public class AquaUIContainer extends Container implements IAquaContainer
{
    /**
     * These two lists shadow the superclass fields of the same names. func_75146_a fills this copy
     * and the superclass slot list together, and func_75139_a reads from this copy.
     */
    public NonNullList<ItemStack> field_75153_a = NonNullList.func_191196_a();
    public List<Slot> field_75151_b = Lists.newArrayList();
    private final AquaUIInventory inventory;

    /**
     * Kept so that the next click's ClickState can be checked for a double click through
     * tryDoubleClick.
     */
    private ClickState lastClick = null;
    /**
     * Set by updateDisplay and cleared by updateDisplayEnqueued, so several redraw requests
     * between flushes cost one refresh.
     */
    private boolean enqueueUpdate = false;
    /**
     * Baseline hash of the page options at construction; a different hash at flush time makes this
     * container be replaced instead of redrawn.
     */
    private int lastPageHash;
    /**
     * Set just before the reopen caused by changed options, so that the resulting close skips the
     * page's onClose exactly once.
     */
    private boolean changingPage = false;
    /**
     * Sticky until a flush sends the full stack list; a later request with false cannot cancel an
     * earlier true.
     */
    private boolean forceAll = false;

    public AquaUIContainer(AquaUIInventory inventory, PlayerEntity player)
    {
        // Window id 1 matches the field_71139_cq = 1 that AquaUI.openUI sets before it sends the
        // open-window packet.
        super(inventory.getOptions().getFormFactor().getType(inventory.getOptions()), 1);

        this.lastPageHash = inventory.getOptions().hashCode();
        PlayerInventory playerInventory = player.field_71071_by;
        this.inventory = inventory;
        inventory.func_174889_b(player);

        if(inventory.getOptions().getFormFactor().hasRows())
        {
            // Rows of nine, so a 54-slot page gives 6 rows and i = (6 - 4) * 18 = 36, which pushes
            // the player inventory 36 pixels lower. A 27-slot page gives 3 rows and i = -18.
            int numRows = inventory.func_70302_i_() / 9;
            int i = (numRows - 4) * 18;
            int j;
            int l;
            int j1;

            for(j = 0; j < numRows; j++)
            {
                for(int k = 0; k < 9; k++)
                {
                    // Page slot indexes run 0 to size-1 row by row, so slot k + j*9 is column k of
                    // row j.
                    this.func_75146_a(new Slot(inventory, k + j * 9, 8 + k * 18, 18 + j * 18));
                }
            }

            for(l = 0; l < 3; l++)
            {
                for(j1 = 0; j1 < 9; j1++)
                {
                    // Player inventory indexes 9 to 35 are the three main rows; indexes 0 to 8 are
                    // added next as the hotbar.
                    this.func_75146_a(new Slot(playerInventory, j1 + l * 9 + 9, 8 + j1 * 18, 103 + l * 18 + i));
                }
            }

            for(l = 0; l < 9; l++)
            {
                this.func_75146_a(new Slot(playerInventory, l, 8 + l * 18, 161 + i));
            }
        }
        else
        {
            // Form factors without rows put every page slot at position 0,0 and place the player
            // inventory at fixed heights, with no row offset.
            for(int j = 0; j < this.inventory.func_70302_i_(); j++)
            {
                this.func_75146_a(new Slot(this.inventory, j, 0, 0));
            }

            for(int l = 0; l < 3; l++)
            {
                for(int k = 0; k < 9; k++)
                {
                    this.func_75146_a(new Slot(playerInventory, k + l * 9 + 9, 8 + k * 18, l * 18 + 51));
                }
            }

            for(int i = 0; i < 9; i++)
            {
                this.func_75146_a(new Slot(playerInventory, i, 8 + i * 18, 109));
            }
        }
    }

    protected Slot func_75146_a(Slot slotIn)
    {
        // A slot's number is its position in this list, so container slot ids are the page slots
        // first and then the player slots.
        slotIn.field_75222_d = this.field_75151_b.size();
        this.field_75151_b.add(slotIn);
        this.field_75153_a.add(ItemStack.field_190927_a);
        super.field_75151_b.add(slotIn);
        return slotIn;
    }

    @Override
    public AquaUIInventory getAquaUIInventory()
    {
        return this.inventory;
    }

    @Override
    public boolean func_75145_c(PlayerEntity playerIn)
    {
        return true;
    }

    /**
     * Called when shift-clicking an item
     */
    @Override
    public ItemStack func_82846_b(PlayerEntity player, int index)
    {
        // A shift-click reopens the same page with its current buttons, so nothing is moved; an
        // empty stack is always returned.
        AquaUI.openUI(this.inventory.player, this.inventory.page, this.inventory.buttons);
        return ItemStack.field_190927_a;
    }

    @Override
    public boolean func_75129_b(PlayerEntity player)
    {
        return true;
    }

    private void clearDraggingStack()
    {
        // An index of -1 is the no-drag marker that func_184996_a checks before it starts or
        // finishes a drag.
        this.inventory.draggingIndex = -1;
        this.inventory.draggingButton = Button.emptyButton();
    }

    private ItemStack onStopDrag(int slot, ClickState state)
    {
        // The page chooses what happens to the dragged button when it is dropped on slot.
        StopDragResult result = this.inventory.page.onStopDrag(this.inventory.player, this.inventory.draggingIndex, slot, state);
        switch (result)
        {
            // The dragged button goes back to its origin slot and the drag ends.
            case SNAPBACK:
                this.inventory.buttons.setButton(this.inventory.draggingIndex, this.inventory.currentPage, this.inventory.draggingButton);
                this.clearDraggingStack();
                this.updateDisplay(true);
                return ItemStack.field_190927_a;
            case DISALLOW:
                // The drag goes on: window and slot -1 address the cursor, so the dragged button
                // is shown there again.
                SSetSlotPacket packet = new SSetSlotPacket(-1, -1, this.inventory.draggingButton.getDisplay());
                this.inventory.player.field_71135_a.func_147359_a(packet);
                break;
            case DESTROY:
                // The origin slot already holds an empty button from the start of the drag, so
                // dropping the dragged one is enough; only changed slots are redrawn.
                this.clearDraggingStack();
                this.updateDisplay(false);
                return ItemStack.field_190927_a;
            case EXCHANGE:
            case EXCHANGE_INSTANT:
                ItemStack value;
                Button dragged = this.inventory.draggingButton;
                Button clicked = this.inventory.buttons.getButton(slot, this.inventory.currentPage);
                // An empty target is normalised to a fresh empty button before the swap.
                if(clicked.empty) clicked = Button.emptyButton();
                dragged.markDirty();
                clicked.markDirty();
                this.inventory.buttons.setButton(slot, this.inventory.currentPage, dragged);
                if(result == StopDragResult.EXCHANGE)
                {
                    // EXCHANGE picks up whatever was in the target; if the target was empty the
                    // drag ends, otherwise the old button becomes the new dragged button while
                    // draggingIndex keeps the first origin.
                    if(clicked.empty)
                    {
                        this.clearDraggingStack();
                        this.updateDisplay(true);
                        value = ItemStack.field_190927_a;
                    }
                    else
                    {
                        this.inventory.draggingButton = clicked;
                        SSetSlotPacket exchangePacket = new SSetSlotPacket(-1, -1, this.inventory.draggingButton.getDisplay());
                        this.inventory.player.field_71135_a.func_147359_a(exchangePacket);
                        value = this.inventory.draggingButton.getDisplay();
                    }
                }
                else
                {
                    // Dropping back on the origin slot is skipped here, or clicked would overwrite
                    // the dragged button just placed. With draggingIndex 3 and slot 3, slot 3
                    // keeps the dragged button.
                    if(this.inventory.draggingIndex != slot)
                    {
                        this.inventory.buttons.setButton(this.inventory.draggingIndex, this.inventory.currentPage, clicked);
                    }
                    this.clearDraggingStack();
                    value = ItemStack.field_190927_a;
                    this.updateDisplay(true);
                }
                this.updateDisplay(true);
                return value;
        }
        return ItemStack.field_190927_a;
    }

    /**
     * If a slot is being clicked, it runs the onButtonClick method in the page
     * The updateDisplay method will then run
     * This method also handles page and button locking
     */
    @Override
    public ItemStack func_184996_a(int slot, int dragType, ClickType clickTypeIn, PlayerEntity player)
    {
        // Clicks outside the window arrive with a negative slot and get an empty stack instead of
        // a button lookup.
        ItemStack stack = slot >= 0 ? this.inventory.buttons.getButton(slot, this.inventory.currentPage).getDisplay() : ItemStack.field_190927_a;
        // A collect-all click is handled as a plain pickup of nothing, so it cannot start a drag.
        if(clickTypeIn == ClickType.PICKUP_ALL)
        {
            clickTypeIn = ClickType.PICKUP;
            stack = ItemStack.field_190927_a;
        }
        if(this.inventory.getOptions().isDraggable() && clickTypeIn == ClickType.QUICK_CRAFT)
        {
            // Code 0 goes to the superclass; codes 1 and 4 end the drag on this slot as mouse
            // button 0 or 1; code 2 is swallowed; any other code returns the slot's display.
            if(dragType == 0)
            {
                return super.func_184996_a(slot, dragType, clickTypeIn, player);
            }

            if(dragType == 1 || dragType == 4)
            {
                ClickState state = new ClickState(ClickState.MouseButton.get(dragType == 1 ? 0 : 1), ClickState.ClickStyle.get(clickTypeIn), this.inventory.currentPage);
                this.lastClick = state;
                this.onStopDrag(slot, state);
                return ItemStack.field_190927_a;
            }

            if(dragType == 2)
            {
                return ItemStack.field_190927_a;
            }

            return stack;
        }

        PlayerInventory playerInventory = player.field_71071_by;
        playerInventory.func_70437_b(ItemStack.field_190927_a);
        ClickState state = new ClickState(ClickState.MouseButton.get(dragType), ClickState.ClickStyle.get(clickTypeIn), this.inventory.currentPage);
        // The previous click is passed so the new state can be marked as a double click.
        state.tryDoubleClick(this.lastClick);
        this.lastClick = state;
        if(this.inventory.getOptions().isDraggable() && clickTypeIn == ClickType.PICKUP)
        {
            // A drag starts only when none is running and the slot shows an item, and the page may
            // refuse it. The source slot then holds an empty placeholder while the button travels
            // on the cursor.
            if(this.inventory.draggingIndex == -1 && !stack.func_190926_b())
            {
                if(this.inventory.page.onStartDrag(this.inventory.player, slot, state))
                {
                    this.inventory.draggingIndex = slot;
                    this.inventory.draggingButton = this.inventory.buttons.getButton(slot, this.inventory.currentPage);
                    this.inventory.buttons.setButton(slot, this.inventory.currentPage, Button.emptyButton(slot));
                    this.updateDisplay(false);
                    return stack;
                }
            }
            else if(this.inventory.draggingIndex > -1)
            {
                this.onStopDrag(slot, state);

                return stack;
            }
        }

        // Every ordinary click forces a full resend, which overwrites anything the client changed
        // on its own.
        this.resetDisplay();
        Button button = this.inventory.buttons.getButton(slot, this.inventory.currentPage);
        // -999 means unlimited presses; a positive count goes down by one on each click, and 0
        // disables the button. With presses 2, the third click does nothing.
        if(button.presses == -999 || button.presses > 0)
        {
            if(button.presses > 0) button.presses--;
            // onButtonClick runs at most once until a flushed update unlocks the player; the
            // button's own clickAction still runs on every counted press.
            if(!AquaUI.locked.contains(this.inventory.player.func_110124_au()))
            {
                this.inventory.page.onButtonClick(this.inventory.player, slot, state);
                AquaUI.locked.add(this.inventory.player.func_110124_au());
            }
            if(button.clickAction != null) button.clickAction.accept(new ClickData(this.inventory.player, slot, state));
        }
        return ItemStack.field_190927_a;
    }

    /**
     * Forces all items to remain in their places
     */
    @Override
    protected boolean func_75135_a(ItemStack stack, int start, int end, boolean backwards)
    {
        return false;
    }

    /**
     * Forces all items to remain in their places
     */
    @Override
    public boolean func_94530_a(ItemStack stack, Slot slotIn)
    {
        return false;
    }

    /**
     * Called when the GUI container is closed, reopens the page if it refuses to close
     */
    @Override
    public void func_75134_a(PlayerEntity playerIn)
    {
        if(playerIn instanceof ServerPlayerEntity)
        {
            ServerPlayerEntity player = (ServerPlayerEntity) playerIn;
            // Close handling is deferred to the server thread with no fallback page.
            AquaUI.runSync(player, null, () ->
            {
                super.func_75134_a(playerIn);
                this.inventory.func_174886_c(playerIn);
                // Resends the player's own inventory container so the client no longer shows this
                // UI's items in its inventory.
                player.func_71120_a(player.field_71069_bz);
                // A close caused by reopening for changed options is not a real close, so the page
                // is not asked.
                if(this.changingPage)
                {
                    this.changingPage = false;
                }
                else
                {
                    if(!this.inventory.page.onClose(player))
                    {
                        // The page refused to close; passing true only records it in
                        // AquaUI.futureOpen instead of opening it now.
                        AquaUI.openUI(player, this.inventory.page, this.inventory.buttons, true);
                    }
                }
            });
        }
    }

    /**
     * Suppresses Minecraft's own slot syncing
     */
    @Override
    public void func_75142_b(){}

    /**
     * Suppresses Minecraft's own slot syncing
     */
    @Override
    public void func_75141_a(int slotID, ItemStack stack) {}

    /**
     * Forces all slots to be non-grabbable
     */
    @Override
    public boolean func_94531_b(Slot slotIn)
    {
        return false;
    }

    public void resetDisplay()
    {
        this.updateDisplay(true);
    }

    public void updateDisplay(boolean forceAll)
    {
        this.updateDisplay(this.inventory.player, forceAll);
    }

    /**
     * This method enqueues an update to the inventory display
     * The actual update happens in updateDisplayEnqueued
     */
    @Override
    public void updateDisplay(ServerPlayerEntity player, boolean forceAll)
    {
        this.enqueueUpdate = true;
        this.forceAll = this.forceAll || forceAll;
    }

    /**
     * This method is the actual code that executes when the inventory needs to be refreshed
     */
    public void updateDisplayEnqueued(ServerPlayerEntity player)
    {
        AquaUI.runSync(player, null, () ->
        {
            if(this.enqueueUpdate)
            {
                int pageHash = this.inventory.getOptions().hashCode();
                if(this.lastPageHash == pageHash)
                {
                    // Walks the current page's button slots. Without forceAll, only buttons
                    // flagged as changed are written back and sent.
                    for (int i = 0; i < this.inventory.buttons.size(true); i++)
                    {
                        Button button = this.inventory.buttons.getButton(i, this.inventory.currentPage);
                        if(this.forceAll || (button != null && button.hasChanged))
                        {
                            ItemStack display = button != null && !button.empty ? button.getDisplay() : ItemStack.field_190927_a;
                            this.inventory.buttons.setButton(i, this.inventory.currentPage, button);
                            if(button != null)
                            {
                                button.markClean();
                                // Empty buttons are removed from storage once drawn.
                                if(button.empty) this.inventory.buttons.clearButton(i, this.inventory.currentPage);
                            }
                            // Each changed slot gets its own packet only when not forcing; two
                            // changed buttons send two packets, while a forced flush sends the
                            // whole list once below.
                            if(!this.forceAll) player.field_71135_a.func_147359_a(new SSetSlotPacket(this.field_75152_c, i, display));
                        }
                    }
                    if (this.forceAll)
                    {
                        player.func_71110_a(this, this.inventory.buttons.getAsStackList(this.inventory.currentPage, true));
                        this.forceAll = false;
                    }
                    // Puts the dragged button back on the cursor so a running drag stays visible
                    // after the refresh.
                    if (!this.inventory.draggingButton.empty)
                    {
                        SSetSlotPacket packet = new SSetSlotPacket(-1, -1, this.inventory.draggingButton.getDisplay());
                        player.field_71135_a.func_147359_a(packet);
                    }
                }
                else
                {
                    // Options with a new hash cannot reuse this container, so the UI is reopened
                    // at the same page index and the close that follows skips onClose.
                    this.changingPage = true;
                    this.lastPageHash = pageHash;
                    AquaUI.openUI(player, this.inventory.page, this.inventory.currentPage);
                }
                this.enqueueUpdate = false;
                // Unlocks the player so the next click can reach onButtonClick again.
                AquaUI.locked.remove(player.func_110124_au());
            }
        });
    }

    /**
     * Clips the passed slotId to the last existing slot
     */
    @Override
    public Slot func_75139_a(int slotId)
    {
        // Ids past the end are clipped to the last slot; with 90 slots, id 200 gives slot 89.
        return this.field_75151_b.get(Math.min(this.field_75151_b.size() - 1, slotId));
    }
}
