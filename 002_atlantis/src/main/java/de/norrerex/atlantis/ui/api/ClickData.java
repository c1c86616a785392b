/*
 * Bundles the clicking player, the slot index and the click's state, and offers shorthand actions
 * that forward to static AquaUI calls for that same player. A click handler can then open, close
 * or page through the UI without passing the player again.
 */
package de.norrerex.atlantis.ui.api;

import net.minecraft.entity.player.ServerPlayerEntity;

public class ClickData {
    public final ServerPlayerEntity player;
    public final int index;
    public final ClickState clickState;

    public ClickData(ServerPlayerEntity player, int index, ClickState clickState) {
        this.player = player;
        this.index = index;
        this.clickState = clickState;
    }

    public void openPage(IPage page) {
        openPage(page, false);
    }

    public void openPage(IPage page, boolean waitForScreen) {
        openPage(page, waitForScreen, 0);
    }

    public void openPage(IPage page, int currentPage) {
        openPage(page, false, currentPage);
    }

    /**
     * Every openPage overload ends here. The shorter ones fill in waitForScreen as false and
     * currentPage as 0.
     */
    public void openPage(IPage page, boolean waitForScreen, int currentPage) {
        AquaUI.openUI(player, page, waitForScreen, currentPage);
    }

    public void closePage() {
        AquaUI.closeUI(player);
    }

    /**
     * The one-argument forms of nextPage, prevPage and changePage pass looped as true.
     */
    public void nextPage() {
        nextPage(true);
    }

    public void nextPage(boolean looped) {
        AquaUI.nextPage(player, looped);
    }

    public void prevPage() {
        prevPage(true);
    }

    public void prevPage(boolean looped) {
        AquaUI.prevPage(player, looped);
    }

    public void setPage(int page) {
        AquaUI.setPage(player, page);
    }

    public void changePage(int change) {
        changePage(change, true);
    }

    public void changePage(int change, boolean looped) {
        AquaUI.changePage(player, change, looped);
    }

    public void setProperty(int property, int value) {
        AquaUI.setUIProperty(player, property, value);
    }
}
