/*
 * Carries one click on a page slot (the player, the clicked index and its ClickState) and lets
 * click actions respond by forwarding open, close, page-change and property calls for that player
 * to AtlantisUI. The matches overloads narrow a test from index to mouse button to click style.
 */
package de.norrerex.atlantis.ui.api;

import de.norrerex.atlantis.util.entity.PlayerReference;

import net.minecraft.server.level.ServerPlayer;

public class ClickData {
    private final PlayerReference player;
    private final int index;
    private final ClickState clickState;

    public ClickData(PlayerReference player, int index, ClickState clickState) {
        this.player = player;
        this.index = index;
        this.clickState = clickState;
    }

    public void openPage(Page page) {
        openPage(page,false);
    }

    public void openPage(Page page, boolean waitForScreen) {
        openPage(page, waitForScreen, 0);
    }

    public void openPage(Page page, int currentPage) {
        openPage(page, false, currentPage);
    }

    /**
     * Every openPage overload ends here; the others default waitForScreen to false and currentPage
     * to 0.
     */
    public void openPage(Page page, boolean waitForScreen, int currentPage) {
        AtlantisUI.open(player, page, waitForScreen, currentPage);
    }

    public void closePage() {
        AtlantisUI.close(player);
    }

    public void nextPage() {
        this.nextPage(true);
    }

    /**
     * The no-argument nextPage and prevPage forms, and changePage without looped, pass looped as
     * true.
     */
    public void nextPage(boolean looped) {
        AtlantisUI.nextPage(this.player, looped);
    }

    public void prevPage() {
        this.prevPage(true);
    }

    public void prevPage(boolean looped) {
        AtlantisUI.prevPage(this.player, looped);
    }

    public void setPage(int page) {
        AtlantisUI.setPage(this.player, page);
    }

    public void changePage(int change) {
        this.changePage(change, true);
    }

    public void changePage(int change, boolean looped) {
        AtlantisUI.changePage(this.player, change, looped);
    }

    public void setProperty(int key, int value) {
        AtlantisUI.setProperty(this.player, key, value);
    }

    public PlayerReference getPlayer() {
        return player;
    }

    /**
     * Resolves the entity through the player reference on each call.
     */
    public ServerPlayer getEntity() {
        return player.entityDirect();
    }

    public int getIndex() {
        return index;
    }

    public ClickState getClickState() {
        return clickState;
    }

    public boolean matches(int index) {
        return this.index == index;
    }

    public boolean matches(int index, ClickState.MouseButton button) {
        return matches(index) && clickState.getButton() == button;
    }

    /**
     * All three conditions must hold, e.g. a right shift-click on index 4 matches (4, RIGHT,
     * SHIFT) but not (4, RIGHT, NORMAL).
     */
    public boolean matches(int index, ClickState.MouseButton button, ClickState.ClickStyle style) {
        return matches(index, button) && clickState.getStyle() == style;
    }
}
