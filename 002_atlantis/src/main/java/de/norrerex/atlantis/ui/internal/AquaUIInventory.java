/*
 * Backs an AquaUI menu as an IInventory, holding the page, the viewing player, a grid of buttons
 * covering every page, per-page options and the drag state the container reads and writes. The
 * constructors collect the page's buttons, where the page count grows to the highest button page
 * plus one, add any decoration buttons, size the grid from the current page's form factor and
 * place each button. The vanilla mutators reopen the UI instead of changing contents. onUpdate
 * lets the page replace the buttons on each refresh before the container pushes the changes.
 */
package de.norrerex.atlantis.ui.internal;

import com.google.common.collect.Sets;

import de.norrerex.atlantis.file.api.AquaAPIData;
import de.norrerex.atlantis.ui.api.AquaUI;
import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.Decorations;
import de.norrerex.atlantis.ui.api.IPage;
import de.norrerex.atlantis.ui.api.PageOptions;

import java.util.HashMap;
import java.util.Set;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

import org.apache.commons.lang3.StringUtils;

public class AquaUIInventory implements IInventory {

    public IPage page;
    public ServerPlayerEntity player;
    public Buttons buttons;
    /**
     * Starts at 1 and is raised by getButtons; resolvePage and the options map rely on it.
     */
    public int pages = 1;
    public int currentPage;
    public HashMap<Integer, PageOptions> options = new HashMap<>();
    public boolean isDraggable;
    /**
     * -1 while no drag is active; otherwise the slot the dragged button was lifted from, with the
     * button kept in draggingButton.
     */
    public int draggingIndex = -1;
    public Button draggingButton = Button.emptyButton();

    // Constructors
    public AquaUIInventory(IPage page, ServerPlayerEntity player, int currentPage) {
        this(page, player, currentPage, null);
    }

    public AquaUIInventory(IPage page, ServerPlayerEntity player, int currentPage, Set<Button> buttons) {
        // getButtons must run first because it sets pages, which resolvePage and the options loop
        // below use.
        if (buttons == null) buttons = this.getButtons(page, player);
        // Wraps the requested page into range: with 3 pages, -1 becomes 2 and 4 becomes 1.
        this.currentPage = this.resolvePage(currentPage);
        for (int i = 0; i < this.pages; i++) { this.options.put(i, page.getSpecificPageOptions(player, i)); }
        this.isDraggable = this.getOptions().isDraggable();

        Decorations def = AquaAPIData.getUIDef(page);
        // Decoration buttons are added to the same set that is placed below, including a set
        // passed in by the caller.
        if (def != null) buttons.addAll(def.getButtons());
        this.page = page;
        this.player = player;
        PageOptions.FormFactor ff = this.getOptions().getFormFactor();
        // The grid size is rows * 9 for row layouts, otherwise the form factor's fixed slot count.
        int count = ff.hasRows() ? this.getRows() * 9 : ff.getSlots();

        this.buttons = new Buttons(this.options, count, this.pages, player);
        for (Button button: buttons) {
            // A button with page -1 is placed at its index on every page.
            if (button.page == -1) {
                for (int i = 0; i < this.pages; i++) { this.buttons.setButton(button.getIndex(), i, button); }
            } else {
                this.buttons.setButton(button.getIndex(), button.page, button);
            }
        }
    }

    /**
     * Reuses an existing button grid and takes its page count; currentPage is not wrapped here.
     */
    public AquaUIInventory(IPage page, ServerPlayerEntity player, Buttons buttons, int currentPage) {
        this.pages = buttons.getPages();
        this.currentPage = currentPage;
        for (int i = 0; i < this.pages; i++) { this.options.put(i, page.getSpecificPageOptions(player, i)); }
        this.isDraggable = this.getOptions().isDraggable();
        this.buttons = buttons;
        this.page = page;
        this.player = player;
    }

    // Helper methods
    public Set<Button> getButtons(IPage page, ServerPlayerEntity player) {
        Set<Button> buttons = Sets.newHashSet();
        page.addButtons(player, buttons);
        for (Button button: buttons) {
            if (button.page >= this.pages) this.pages = button.page + 1;
        }
        return buttons;
    }

    /**
     * Pads the title with spaces so that it appears centred or right-aligned within SPACES_WIDTH.
     * The offset is clamped at 0, so a title wider than the space gets no padding.
     */
    private String getJustifiedText(String text) {
        int width = FontHelper.getStringWidth(text);
        switch (this.getOptions().getTitleAlignment()) {
            case LEFT:
                return text;
            case CENTER:
                int offset = Math.max(0, FontHelper.SPACES_WIDTH / 2 - width / 2);
                int spaces = (int) Math.round((double) offset / FontHelper.SPACE_WIDTH);
                return StringUtils.repeat(" ", spaces) + text;
            case RIGHT:
                offset = Math.max(0, FontHelper.SPACES_WIDTH - width);
                spaces = (int) Math.round((double) offset / FontHelper.SPACE_WIDTH);
                return StringUtils.repeat(" ", spaces) + text;
            default:
                return text;
        }
    }

    public int resolvePage(int page) { return Math.floorMod(page, this.pages); }

    // Inventory methods
    public PageOptions getOptions() { return this.options.get(this.currentPage); }

    public int getRows() {
        return this.getOptions().getRows();
    }

    /**
     * On the sync task the page may return a new Buttons for this tick. A partial update is then
     * requested and flushed at once.
     */
    public void onUpdate(ServerPlayerEntity player, AquaUIContainer container) {
        AquaUI.runSync(player, null, () -> {
            long tick = player.getServerWorld().getGameTime();
            this.buttons.setCurrentPage(this.currentPage);
            this.buttons = this.page.onUpdate(tick, player, this.buttons);
            container.updateDisplay(player, false);
            container.updateDisplayEnqueued(player);
        });
    }

    @Override
    public int getSizeInventory() {
        PageOptions.FormFactor ff = this.getOptions().getFormFactor();
        return ff.hasRows() ? this.getOptions().getRows() * 9 : ff.getSlots();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public ItemStack getStackInSlot(int index) {
        Button button = this.buttons.getButton(index, this.currentPage);
        return button == null ? ItemStack.EMPTY : button.getDisplay();
    }

    @Override
    public ItemStack decrStackSize(int index, int count) {
        // Removing or setting contents reopens the UI on the current page instead of changing any
        // button.
        AquaUI.openUI(this.player, this.page, this.currentPage);
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeStackFromSlot(int index) {
        AquaUI.openUI(this.player, this.page, this.currentPage);
        return ItemStack.EMPTY;
    }

    @Override
    public void setInventorySlotContents(int index, ItemStack stack) {
        AquaUI.openUI(this.player, this.page, this.currentPage);
    }

    @Override
    public int getInventoryStackLimit() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void markDirty() {

    }

    @Override
    public boolean isUsableByPlayer(PlayerEntity player) {
        return false;
    }

    @Override
    public void openInventory(PlayerEntity player) {

    }

    @Override
    public void closeInventory(PlayerEntity player) {

    }

    @Override
    public boolean isItemValidForSlot(int index, ItemStack stack) {
        return false;
    }

    @Override
    public void clear() {

    }

    public String getName() {
        return this.getOptions().getTitle().getString();
    }

    /**
     * The unformatted title text is justified and keeps the original title's style.
     */
    public ITextComponent getDisplayName() {
        ITextComponent component = this.getOptions().getTitle();
        return new StringTextComponent(this.getJustifiedText(component.getUnformattedComponentText())).setStyle(component.getStyle());
    }

}
