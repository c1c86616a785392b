/*
 * Defines the callbacks a UI page can implement, each with a default, so an implementation
 * overrides only what it needs. By default a page uses the shared default options, adds no
 * buttons, ignores clicks, refuses drags and snaps them back, returns the buttons unchanged on
 * update, and allows closing. getSpecificPageOptions falls back to getPageOptions, so overriding
 * the latter covers every page number.
 */
package de.norrerex.atlantis.ui.api;

import de.norrerex.atlantis.ui.internal.Buttons;

import java.util.Set;

import net.minecraft.entity.player.ServerPlayerEntity;

public interface IPage {
    default PageOptions getPageOptions(ServerPlayerEntity player) {
        return PageOptions.defaults();
    }
    default PageOptions getSpecificPageOptions(ServerPlayerEntity player, int page) {
        return getPageOptions(player);
    }
    default void addButtons(ServerPlayerEntity player, Set<Button> buttons) {}
    default void onButtonClick(ServerPlayerEntity player, int index, ClickState clickState) {}
    default boolean onStartDrag(ServerPlayerEntity player, int index, ClickState clickState) {
        return false;
    }
    default StopDragResult onStopDrag(ServerPlayerEntity player, int indexSrc, int indexDest, ClickState clickState) {
        return StopDragResult.SNAPBACK;
    }
    default Buttons onUpdate(long tick, ServerPlayerEntity player, Buttons buttons) {
        return buttons;
    }
    default boolean onClose(ServerPlayerEntity player) {
        return true;
    }
    default void afterClose(ServerPlayerEntity player) {}
}
