/*
 * Keeps the buttons of a paged menu: per page, one array for the menu's own slots and a 36-slot
 * array mirroring the player's main inventory. Both arrays of a page share one index space, with
 * menu slots first, which getButton, setButton and clearButton split apart. Page arguments wrap
 * with floorMod, and single-argument overloads act on page 0. size() reads page 0, so the lookups
 * assume every page keeps the lengths the constructor gave it.
 */
package de.norrerex.atlantis.ui.internal;

import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.PageOptions;

import java.util.ArrayList;
import java.util.HashMap;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.server.SSetSlotPacket;
import net.minecraft.util.NonNullList;

public class Buttons {
    /**
     * One shared instance, returned for out-of-range indices and written into cleared slots.
     */
    private static final Button EMPTY_BUTTON = Button.emptyButton();
    private final ArrayList<Button[]> interfaceButtons;
    private final ArrayList<Button[]> playerInventory;
    private final int pages;
    private int currentPage;

    /**
     * Builds all pages up front; options needs an entry for every page from 0 to pages - 1, as
     * each one is read and dereferenced.
     */
    public Buttons(HashMap<Integer, PageOptions> options, int size, int pages, ServerPlayerEntity player) {
        this.interfaceButtons = new ArrayList<>();
        this.playerInventory = new ArrayList<>();
        this.pages = pages;
        this.currentPage = 0;
        for (int page = 0; page < pages; page ++) {
            this.interfaceButtons.add(new Button[size]);
            for (int i = 0; i < size; i ++) {
                this.interfaceButtons.get(page)[i] = Button.emptyButton(i);
            }
            this.playerInventory.add(new Button[36]);
            int i = 0;
            for (ItemStack stack : player.inventory.mainInventory) {
                // hotbar slots are placed after the three main inventory rows
                int trueIndex = i < 9 ? i + 27 : i - 9;
                // Example: hotbar slot 3 lands at 30 and inventory slot 12 at 3. Empty stacks and
                // hidden inventories both give an empty button, so all 36 slots get filled.
                if (!options.get(page).isInventoryHidden() && !stack.isEmpty()) {
                    this.playerInventory.get(page)[trueIndex] = new Button(stack.copy(), trueIndex);
                } else {
                    this.playerInventory.get(page)[trueIndex] = Button.emptyButton(trueIndex);
                }
                i ++;
            }
        }
    }

    public int getPages() {
        return this.pages;
    }

    public Button[] getInterfaceButtons() {
        return this.getInterfaceButtons(0);
    }

    public Button[] getInterfaceButtons(int page) {
        return this.interfaceButtons.get(this.resolvePage(page));
    }

    public void setInterfaceButtons(Button[] buttons) {
        this.setInterfaceButtons(buttons, 0);
    }

    public void setInterfaceButtons(Button[] buttons, int page) {
        this.interfaceButtons.set(this.resolvePage(page), buttons);
    }

    public Button[] getPlayerButtons() {
        return this.getPlayerButtons(0);
    }

    public Button[] getPlayerButtons(int page) {
        return this.playerInventory.get(this.resolvePage(page));
    }

    public void setPlayerButtons(Button[] buttons) {
        this.setPlayerButtons(buttons, 0);
    }

    public void setPlayerButtons(Button[] buttons, int page) {
        this.playerInventory.set(this.resolvePage(page), buttons);
    }

    public void forceInventoryDisplay(int windowId, int page, ServerPlayerEntity player) {
        // Player slots follow the menu slots in the window, so with a 27-slot menu player button 0
        // goes to slot 27 and the last to 62.
        int i = this.size(false);
        for (Button button : this.getPlayerButtons(this.resolvePage(page))) {
            player.connection.sendPacket(new SSetSlotPacket(windowId, i ++, button.getDisplay()));
        }
    }

    public Button getButton(int index) {
        return this.getButton(index, 0);
    }

    /**
     * With a 27-slot menu, index 5 reads menu slot 5, index 30 reads player slot 3, and 63 or -1
     * gives EMPTY_BUTTON.
     */
    public Button getButton(int index, int page) {
        Button[] interfaceButtons = this.interfaceButtons.get(this.resolvePage(page));
        Button[] playerInventory = this.playerInventory.get(this.resolvePage(page));
        if (this.isWithinBounds(index)) {
            if (index < interfaceButtons.length) return interfaceButtons[index];
            else if (index < interfaceButtons.length + playerInventory.length) return playerInventory[index - interfaceButtons.length];
        }
        return EMPTY_BUTTON;
    }

    public void setButton(int index, Button button) {
        this.setButton(index, 0, button);
    }

    public void setButton(int index, int page, Button button) {
        Button[] interfaceButtons = this.interfaceButtons.get(this.resolvePage(page));
        Button[] playerInventory = this.playerInventory.get(this.resolvePage(page));
        if (this.isWithinBounds(index)) {
            if (index < interfaceButtons.length) interfaceButtons[index] = button;
            else if (index < interfaceButtons.length + playerInventory.length) playerInventory[index - interfaceButtons.length] = button;
        }
    }

    public void clearButton(int index) {
        this.clearButton(index, 0);
    }

    public void clearButton(int index, int page) {
        Button[] interfaceButtons = this.interfaceButtons.get(this.resolvePage(page));
        Button[] playerInventory = this.playerInventory.get(this.resolvePage(page));
        if (this.isWithinBounds(index)) {
            if (index < interfaceButtons.length) interfaceButtons[index] = EMPTY_BUTTON;
            else if (index < interfaceButtons.length + playerInventory.length) playerInventory[index - interfaceButtons.length] = EMPTY_BUTTON;
        }
    }

    public boolean isWithinBounds(int index) {
        return index >= 0 && index < this.size();
    }

    public int size() {
        return this.size(true);
    }

    /**
     * Both lengths come from page 0; all=false counts only the menu slots.
     */
    public int size(boolean all) {
        return this.interfaceButtons.get(0).length + (all ? this.playerInventory.get(0).length : 0);
    }

    public NonNullList<ItemStack> getAsStackList(boolean all) {
        return this.getAsStackList(0, all);
    }

    /**
     * Unfilled positions stay ItemStack.EMPTY. A slot gets the button's own stack, not a copy,
     * when the button is non-empty and has an item.
     */
    public NonNullList<ItemStack> getAsStackList(int page, boolean all) {
        NonNullList<ItemStack> stacks = NonNullList.withSize(this.size(all), ItemStack.EMPTY);
        for (int i = 0; i < this.size(all); i ++) {
            Button button = this.getButton(i, this.resolvePage(page));
            if (!button.empty && button.item != null) {
                stacks.set(i, button.item);
            }
        }
        return stacks;
    }

    /**
     * With 3 pages, -1 maps to 2 and 4 maps to 1; zero pages makes floorMod throw
     * ArithmeticException.
     */
    private int resolvePage(int page) {
        return Math.floorMod(page, this.pages);
    }

    /**
     * Lookups here take an explicit page and never read this field.
     */
    protected void setCurrentPage(int page) {
        this.currentPage = page;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }
}
