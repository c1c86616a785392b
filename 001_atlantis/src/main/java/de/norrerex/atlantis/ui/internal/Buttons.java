/*
 * Holds the button grid of a paged menu. For each page it keeps one array of interface buttons and
 * one 36-entry array for the player's inventory, filled in the constructor from the player's
 * stacks. Every lookup addresses both arrays through one combined index, interface slots first,
 * and wraps the page number with floorMod. getAsStackList and forceInventoryDisplay turn stored
 * buttons into item stacks for display, and setButton lets low-priority buttons fill only empty
 * slots. Bounds and sizes are read from page 0.
 */
package de.norrerex.atlantis.ui.internal;

import com.google.common.collect.Lists;

import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.PageOptions;
import de.norrerex.atlantis.util.entity.PlayerReference;

import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class Buttons {
    /**
     * Shared empty button with no index, returned for out-of-range lookups and written by
     * clearButton.
     */
    private static final Button EMPTY_BUTTON = Button.emptyButton();
    private final int pages;
    private int currentPage;
    /**
     * One array per page, where the list index is the page number after wrapping.
     */
    private final List<Button[]> interfaceButtons = Lists.newArrayList();
    private final List<Button[]> playerInventory = Lists.newArrayList();

    /**
     * Needs at least one page, since resolvePage divides by it and size reads page 0. Needs an
     * options entry for each page from 0 to pages-1, since each entry is dereferenced.
     */
    public Buttons(Map<Integer, PageOptions> options, int size, int pages, ServerPlayer player) {
        this.pages = pages;
        this.currentPage = 0;

        for (int page = 0; page < pages; page++) {
            this.interfaceButtons.add(new Button[size]);

            for (int i = 0; i < size; ++i) {
                this.interfaceButtons.get(page)[i] = Button.emptyButton(i);
            }

            this.playerInventory.add(new Button[36]);
            int i = 0;

            // Iteration position i maps to a slot: i=0 gives 27, i=8 gives 35, i=9 gives 0 and
            // i=35 gives 26.
            for (ItemStack stack : player.m_150109_().f_35974_) {
                // Hotbar slots (0-8) go after the 27 main inventory slots
                int trueIndex = i < 9 ? i + 27 : i - 9;
                // A page with the inventory hidden gets only empty buttons, and so does any stack
                // for which m_41619_ holds; each empty button carries its own index.
                if (options.get(page).isInventoryHidden() || stack.m_41619_()) {
                    this.playerInventory.get(page)[trueIndex] = Button.emptyButton(trueIndex);
                } else {
                    // Visible stacks become buttons that hold the m_41777_ result of the stack and
                    // the slot index, with the stack override flag set.
                    this.playerInventory.get(page)[trueIndex] = Button.builder()
                            .setItem(stack.m_41777_())
                            .setIndex(trueIndex)
                            .setStackOverride(true)
                            .build();
                }
                ++i;
            }
        }
    }

    public int getPages() {
        return this.pages;
    }

    /**
     * The accessors without a page argument always use page 0, not currentPage.
     */
    public Button[] getInterfaceButtons() {
        return this.getInterfaceButtons(0);
    }

    public Button[] getInterfaceButtons(int page) {
        return this.interfaceButtons.get(this.resolvePage(page));
    }

    public void setInterfaceButtons(Button[] buttons) {
        this.setInterfaceButtons(buttons, 0);
    }

    /**
     * Replaces the whole array for the wrapped page; the new array's length is not checked against
     * size().
     */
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

    /**
     * Sends one slot packet per player button, numbering slots from size(false). With 27 interface
     * slots, the 36 player buttons go to slots 27 to 62. Nothing is sent when the reference has no
     * entity.
     */
    public void forceInventoryDisplay(int windowId, int page, PlayerReference player) {
        player.entity().ifPresent(entity -> {
            int i = this.size(false);
            for (Button button : this.getPlayerButtons(this.resolvePage(page))) {
                entity.f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(windowId, entity.f_36096_.m_182424_(), i++, button.getDisplay(player)));
            }
        });
    }

    public Button getButton(int index) {
        return this.getButton(index, 0);
    }

    /**
     * With 27 interface slots, index 30 returns playerInventory[3]. An index outside the bounds
     * returns the shared EMPTY_BUTTON instead of throwing.
     */
    public Button getButton(int index, int page) {
        Button[] interfaceButtons = this.interfaceButtons.get(this.resolvePage(page));
        Button[] playerInventory = this.playerInventory.get(this.resolvePage(page));
        if (this.isWithinBounds(index)) {
            if (index < interfaceButtons.length) {
                return interfaceButtons[index];
            } else if (index < interfaceButtons.length + playerInventory.length) {
                return playerInventory[index - interfaceButtons.length];
            }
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
            if (index < interfaceButtons.length) {
                // A low-priority button only takes a slot that is currently empty, while any other
                // button overwrites. Out-of-range indexes are ignored.
                if (!button.isLowPriority() || interfaceButtons[index].isEmpty()) {
                    interfaceButtons[index] = button;
                }
            } else if (index < interfaceButtons.length + playerInventory.length) {
                if (!button.isLowPriority() || playerInventory[index - interfaceButtons.length].isEmpty()) {
                    playerInventory[index - interfaceButtons.length] = button;
                }
            }
        }
    }

    public void clearButton(int index) {
        this.clearButton(index, 0);
    }

    public void clearButton(int index, int page) {
        Button[] interfaceButtons = this.interfaceButtons.get(this.resolvePage(page));
        Button[] playerInventory = this.playerInventory.get(this.resolvePage(page));
        if (this.isWithinBounds(index)) {
            if (index < interfaceButtons.length) {
                // Writes the shared empty button with no index, unlike the constructor, which
                // gives each slot emptyButton(i).
                interfaceButtons[index] = EMPTY_BUTTON;
            } else if (index < interfaceButtons.length + playerInventory.length) {
                playerInventory[index - interfaceButtons.length] = EMPTY_BUTTON;
            }
        }
    }

    /**
     * The bound comes from page 0's arrays, so it fits other pages only while they keep the same
     * lengths.
     */
    public boolean isWithinBounds(int index) {
        return index >= 0 && index < this.size();
    }

    public int size() {
        return this.size(true);
    }

    /**
     * With all=true the player slots are added, so 27 interface slots and 36 player slots give 63.
     */
    public int size(boolean all) {
        return this.interfaceButtons.get(0).length + (all ? this.playerInventory.get(0).length : 0);
    }

    public NonNullList<ItemStack> getAsStackList(boolean all) {
        return this.getAsStackList(0, all);
    }

    public NonNullList<ItemStack> getAsStackList(int page, boolean all) {
        // Each slot starts as ItemStack.f_41583_ and keeps it where the button is empty or its
        // item is null.
        NonNullList<ItemStack> stacks = NonNullList.m_122780_(this.size(all), ItemStack.f_41583_);
        for (int i = 0; i < this.size(all); ++i) {
            Button button = this.getButton(i, this.resolvePage(page));
            if (!button.isEmpty() && button.getItem() != null) {
                stacks.set(i, button.getItem());
            }
        }
        return stacks;
    }

    /**
     * Wraps any int into 0..pages-1; with 3 pages, -1 gives 2 and 4 gives 1.
     */
    private int resolvePage(int page) {
        return Math.floorMod(page, this.pages);
    }

    /**
     * Stores the page as given, without wrapping; no lookup in this class reads it.
     */
    protected void setCurrentPage(int page) {
        this.currentPage = page;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }
}
