/*
 * Runs the open menu for an AtlantisContainerInternal: it lays out the container slots and the
 * player's inventory, turns clicks into button presses, and pushes slot updates to the client.
 * Non-draggable pages skip vanilla click handling and reopen the page in places, while draggable
 * pages fall through to AbstractContainerMenu. Refreshes happen in two steps: updateDisplay only
 * sets enqueueUpdate and forceAll, and updateDisplayEnqueued later sends packets and removes the
 * player from AtlantisUI.LOCKED. If the hash of the current PageOptions changes, the refresh
 * reopens the page with changingPage set, and m_6877_ reads that flag so the old view's close
 * skips onClose.
 */
package de.norrerex.atlantis.ui.internal;

import com.google.common.collect.Lists;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.meta.PageEvent;
import de.norrerex.atlantis.ui.api.AtlantisUI;
import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.ClickData;
import de.norrerex.atlantis.ui.api.ClickState;
import de.norrerex.atlantis.util.concurrency.Concurrency;
import de.norrerex.atlantis.util.entity.PlayerReference;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class AtlantisContainerMenuInternal extends AbstractContainerMenu implements AtlantisContainerMenu
{
    /**
     * Kept parallel to inventorySlots; m_38897_ adds one empty stack for each slot it adds.
     */
    protected List<ItemStack> inventoryItemStacks = NonNullList.m_122779_();
    protected List<Slot> inventorySlots = Lists.newArrayList();
    protected final AtlantisContainerInternal inventory;
    /**
     * The previous click, passed to the next ClickState for double-click detection.
     */
    protected ClickState lastClick = null;
    /**
     * Set by updateDisplay and cleared by updateDisplayEnqueued; the container also reads it to
     * skip onChanged.
     */
    protected boolean enqueueUpdate = false;
    /**
     * Counts draggable refreshes; only the first one rewrites the slot contents.
     */
    protected final AtomicInteger updates = new AtomicInteger(0);
    /**
     * Hash of the PageOptions last shown; a different hash at refresh time means the layout must
     * be rebuilt by reopening.
     */
    protected int lastPageHash;
    protected boolean changingPage = false;
    /**
     * Sticky request to resend every slot: updateDisplay only ever sets it, and the refresh clears
     * it.
     */
    protected boolean forceAll = false;

    public AtlantisContainerMenuInternal(AtlantisContainerInternal inventory, Player player)
    {
        // The menu type comes from the current page's form factor; the window id is fixed at 1.
        super(inventory.getOptions().getFormFactor().getType(inventory.getOptions()), 1);
        this.lastPageHash = inventory.getOptions().hashCode();
        Inventory playerInventory = player.m_150109_();
        this.inventory = inventory;
        // Attaching happens before m_5856_ and before any slot exists, since the container's
        // m_6596_ reads this menu's enqueueUpdate.
        inventory.setContainer(this);
        inventory.m_5856_(player);
        if (inventory.getOptions().getFormFactor().hasRows())
        {
            int numRows = inventory.m_6643_() / 9;
            // With 6 rows i is 36, so the player's main inventory starts at y 139 and the hotbar
            // at y 197; with 3 rows i is -18, giving 85 and 143.
            int i = (numRows - 4) * 18;
            for (int j = 0; j < numRows; ++j)
            {
                for (int k = 0; k < 9; ++k)
                {
                    this.m_38897_(new Slot(inventory, k + j * 9, 8 + k * 18, 18 + j * 18));
                }
            }
            for (int l = 0; l < 3; ++l)
            {
                for (int k = 0; k < 9; ++k)
                {
                    // Indexes k + l*9 + 9 cover the player's main inventory 9 to 35; the hotbar
                    // row below uses 0 to 8.
                    this.m_38897_(new Slot(playerInventory, k + l * 9 + 9, 8 + k * 18, 103 + l * 18 + i));
                }
            }
            for (int k = 0; k < 9; ++k)
            {
                this.m_38897_(new Slot(playerInventory, k, 8 + k * 18, 161 + i));
            }
        }
        else
        {
            // Non-row layouts place every container slot at 0,0 and the player inventory at fixed
            // heights 51 and 109.
            for (int j = 0; j < this.inventory.m_6643_(); j++)
            {
                this.m_38897_(new Slot(this.inventory, j, 0, 0));
            }
            for (int l = 0; l < 3; ++l)
            {
                for (int k = 0; k < 9; ++k)
                {
                    this.m_38897_(new Slot(playerInventory, k + l * 9 + 9, 8 + k * 18, 51 + l * 18));
                }
            }
            for (int k = 0; k < 9; ++k)
            {
                this.m_38897_(new Slot(playerInventory, k, 8 + k * 18, 109));
            }
        }
    }

    @Override
    protected Slot m_38897_(Slot slotIn)
    {
        if (this.inventory.isDraggable())
        {
            Slot slot = super.m_38897_(slotIn);
            this.inventorySlots.add(slot);
            this.inventoryItemStacks.add(ItemStack.f_41583_);
            return slot;
        }
        // When not draggable, the slot's f_40219_ is set to its position in inventorySlots before
        // the superclass registers it.
        slotIn.f_40219_ = this.inventorySlots.size();
        this.inventorySlots.add(slotIn);
        this.inventoryItemStacks.add(ItemStack.f_41583_);
        super.m_38897_(slotIn);
        return slotIn;
    }

    @Override
    public AtlantisContainerInternal getInnerContainer()
    {
        return this.inventory;
    }

    @Override
    public boolean m_6875_(Player playerIn)
    {
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index)
    {
        // A shift-clicked stack below the container size moves into the player range, filling from
        // the end; otherwise it moves into the container range. If nothing fits, the empty stack
        // is returned.
        if (this.inventory.isDraggable())
        {
            ItemStack result = ItemStack.f_41583_;
            Slot slot = this.f_38839_.get(index);
            if (slot != null && slot.m_6657_())
            {
                ItemStack moved = slot.m_7993_();
                result = moved.m_41777_();
                if (index < this.inventory.m_6643_())
                {
                    if (!this.m_38903_(moved, this.inventory.m_6643_(), this.f_38839_.size(), true)) return ItemStack.f_41583_;
                }
                else if (!this.m_38903_(moved, 0, this.inventory.m_6643_(), false)) return ItemStack.f_41583_;
                if (moved.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
                else slot.m_6654_();
            }
            return result;
        }
        // Non-draggable pages move nothing and reopen with the current buttons.
        AtlantisUI.open(this.inventory.getPlayer(), this.inventory.getPage(), this.inventory.getButtons());
        return ItemStack.f_41583_;
    }

    @Override
    public void m_150399_(int slot, int dragType, ClickType clickTypeIn, Player player)
    {
        if (player instanceof ServerPlayer serverPlayer)
        {
            // The ClickState records the current page, so the press applies to the page that was
            // shown.
            ClickState state = new ClickState(ClickState.MouseButton.get(dragType), ClickState.ClickStyle.get(clickTypeIn), this.inventory.getCurrentPage());
            state.tryDoubleClick(this.lastClick);
            this.lastClick = state;
            if (this.inventory.isDraggable())
            {
                this.doButtonClick(slot, state);
                super.m_150399_(slot, dragType, clickTypeIn, player);
            }
            else
            {
                // Window id -1 clears the client's cursor stack, then a full resend is queued
                // before the press is handled.
                serverPlayer.f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(-1, 1, 0, ItemStack.f_41583_));
                this.resetDisplay();
                this.doButtonClick(slot, state);
            }
        }
    }

    private void doButtonClick(int slot, ClickState state)
    {
        Atlantis.THREAD_POOL.submit(() ->
        {
            Button button = this.inventory.getButtons().getButton(slot, this.inventory.getCurrentPage());
            // A press counts when presses are above 0 or equal Integer.MIN_VALUE, and only
            // positive counts are decremented. So 2 becomes 1, 0 blocks the press, and MIN_VALUE
            // never runs out.
            if (button.getPresses() == Integer.MIN_VALUE || button.getPresses() > 0)
            {
                // A player stays in LOCKED from a handled press until updateDisplayEnqueued
                // removes them, so only one press counts per refresh. The lock is added, in one
                // step with the check, even when the Press event is cancelled.
                if (AtlantisUI.LOCKED.add(this.inventory.getPlayer().uuid()))
                {
                    if (button.getPresses() > 0) button.changePresses(-1);
                    ClickData data = new ClickData(this.inventory.getPlayer(), slot, state);
                    if (!Atlantis.EVENT_BUS.post(new PageEvent.Press(this.inventory.getPlayer(), this.inventory.getPage(), button, data)))
                    {
                        // Page.onButtonClick runs on the main thread. The click action takes
                        // either the data or the page and data, and runs off-thread when async or
                        // on this pool thread otherwise.
                        Concurrency.mainThread(() -> this.inventory.getPage().onButtonClick(this.inventory.getPlayer(), slot, state));
                        if (button.getClickAction() != null)
                        {
                            if (button.isAsync()) Concurrency.offThread(() -> button.getClickAction().ifLeft(action -> action.accept(data)).ifRight(action -> action.accept(this.inventory.page, data)));
                            else button.getClickAction().ifLeft(action -> action.accept(data)).ifRight(action -> action.accept(this.inventory.page, data));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean backwards)
    {
        // Non-draggable pages refuse every stack merge, so shift-click movement puts nothing
        // anywhere.
        if (this.inventory.isDraggable()) return super.m_38903_(stack, start, end, backwards);
        return false;
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slotIn)
    {
        if (this.inventory.isDraggable()) return super.m_5882_(stack, slotIn);
        return false;
    }

    @Override
    public void m_6877_(Player playerIn)
    {
        if (playerIn instanceof ServerPlayer player)
        {
            PlayerReference reference = PlayerReference.get(player);
            super.m_6877_(playerIn);
            this.inventory.m_5785_(playerIn);
            // The client window is closed, and the player is switched back to their f_36095_ menu,
            // which is then resynced before the page decides whether it really ends.
            player.f_8906_.m_141995_(new ClientboundContainerClosePacket(player.f_36096_.f_38840_));
            player.f_8940_ = 0;
            player.f_36096_ = player.f_36095_;
            player.f_36096_.m_38946_();
            player.m_143399_(player.f_36096_);

            if (this.inventory.isDraggable())
            {
                if (!this.inventory.isClosed())
                {
                    this.inventory.getPage().afterClose(reference);
                    this.inventory.setClosed(true);
                }
                return;
            }
            // A page-change reopen is in progress, so this close is consumed without ending the
            // page. Otherwise the page ends only if onClose returns true and the Destruct event is
            // not cancelled; in every other case it is reopened with its current buttons.
            if (this.changingPage)
            {
                this.changingPage = false;
            }
            else if (this.inventory.getPage().onClose(reference) && !Atlantis.EVENT_BUS.post(new PageEvent.Destruct(reference, this.inventory.getPage())))
            {
                if (!this.inventory.isClosed())
                {
                    this.inventory.getPage().afterClose(reference);
                    this.inventory.setClosed(true);
                }
            }
            else AtlantisUI.open(player, this.inventory.getPage(), this.inventory.getButtons(), true);
        }
    }

    @Override
    public void m_182406_(int slot, int stateID, ItemStack stack)
    {
        // Slot writes apply only to draggable pages; the draggable refresh in
        // updateDisplayEnqueued depends on this.
        if (this.inventory.isDraggable()) super.m_182406_(slot, stateID, stack);
    }

    @Override
    public boolean m_5622_(Slot slot)
    {
        if (this.inventory.isDraggable()) return super.m_5622_(slot);
        return false;
    }

    public void resetDisplay()
    {
        this.updateDisplay(true);
    }

    public void updateDisplay(boolean forceAll)
    {
        this.updateDisplay(this.inventory.getPlayer(), forceAll);
    }

    @Override
    public void updateDisplay(PlayerReference player, boolean forceAll)
    {
        // No packet is sent here; the request waits for updateDisplayEnqueued.
        this.enqueueUpdate = true;
        this.forceAll = this.forceAll || forceAll;
    }

    public void updateDisplayEnqueued(PlayerReference player)
    {
        ServerPlayer entity = player.entityDirect();
        if (this.inventory.isDraggable())
        {
            // Later draggable refreshes only clear the flag and the lock.
            if (this.updates.getAndIncrement() == 0)
            {
                for (int i = 0; i < this.inventory.getButtons().size(true); i++)
                {
                    Button button = this.inventory.getButtons().getButton(i, this.inventory.getCurrentPage());
                    ItemStack display = button == null || button.isEmpty() ? ItemStack.f_41583_ : button.getDisplay(player);
                    this.inventory.getButtons().setButton(i, this.inventory.getCurrentPage(), button);
                    this.m_182406_(i, this.m_182424_(), display);
                }
                this.forceAll = false;
            }
            this.enqueueUpdate = false;
            AtlantisUI.LOCKED.remove(player.uuid());
        }
        else Atlantis.THREAD_POOL.submit(() ->
        {
            // Checked inside the task, so a refresh with nothing queued sends nothing and also
            // leaves the player in LOCKED.
            if (this.enqueueUpdate)
            {
                entity.f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(-1, 1, 0, ItemStack.f_41583_));
                int pageHash = this.inventory.getOptions().hashCode();
                int size = this.inventory.m_6643_();
                // With the same options hash the layout is unchanged and slots are patched in
                // place; otherwise the page is reopened for the new layout.
                if (this.lastPageHash == pageHash)
                {
                    // forceAll is cleared right after this full resend, so the loop below sends
                    // only player-inventory indexes and buttons marked changed.
                    if (this.forceAll)
                    {
                        entity.m_143399_(this);
                        this.forceAll = false;
                    }
                    for (int i = 0; i < this.inventory.getButtons().size(true); i++)
                    {
                        Button button = this.inventory.getButtons().getButton(i, this.inventory.getCurrentPage());
                        boolean inInventory = i >= size;
                        if (this.forceAll || inInventory || button != null && button.isChanged())
                        {
                            ItemStack display = button == null || button.isEmpty() ? ItemStack.f_41583_ : button.getDisplay(player);
                            this.inventory.getButtons().setButton(i, this.inventory.getCurrentPage(), button);
                            if (button != null)
                            {
                                button.markClean();
                                // Empty buttons are removed from the grid after being sent once as
                                // the empty stack.
                                if (button.isEmpty()) this.inventory.getButtons().clearButton(i, this.inventory.getCurrentPage());
                            }
                            Packet<?> packet;
                            if (inInventory)
                            {
                                // Indexes past the container map onto the player inventory, and
                                // window id -2 targets it. With size 27, i 30 gives 3 and then
                                // main slot 12, and i 56 gives 29 and then hotbar slot 2.
                                int slot = i - size;
                                if (slot < 27) slot += 9;
                                else slot -= 27;
                                packet = new ClientboundContainerSetSlotPacket(-2, this.m_182424_(), slot, display);
                            }
                            else packet = new ClientboundContainerSetSlotPacket(this.f_38840_, this.m_182424_(), i, display);
                            entity.f_8906_.m_141995_(packet);
                        }

                    }
                }
                else
                {
                    this.changingPage = true;
                    this.lastPageHash = pageHash;
                    AtlantisUI.open(player, this.inventory.getPage(), this.inventory.getCurrentPage());
                }
                this.enqueueUpdate = false;
                AtlantisUI.LOCKED.remove(player.uuid());
            }
        });
    }

    @Override
    public Slot m_38853_(int slotId)
    {
        // Ids past the end are clamped to the last slot, so 100 with 63 slots returns slot 62.
        return this.inventorySlots.get(Math.min(this.inventorySlots.size() - 1, slotId));
    }

    @Override
    public void m_38946_()
    {
        if (this.inventory.isDraggable()) super.m_38946_();
    }

    @Override
    public ItemStack m_142621_()
    {
        // Non-draggable pages always return the empty stack here.
        if (this.inventory.isDraggable()) return super.m_142621_();
        return ItemStack.f_41583_;
    }

    public List<ItemStack> getInventoryItemStacks()
    {
        return this.inventoryItemStacks;
    }

    public void setInventoryItemStacks(List<ItemStack> inventoryItemStacks)
    {
        this.inventoryItemStacks = inventoryItemStacks;
    }

    public List<Slot> getInventorySlots()
    {
        return this.inventorySlots;
    }

    public void setInventorySlots(List<Slot> inventorySlots)
    {
        this.inventorySlots = inventorySlots;
    }
}
