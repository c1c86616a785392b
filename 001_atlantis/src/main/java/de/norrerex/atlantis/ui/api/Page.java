/*
 * Callback interface that a UI screen implements; every method has a default, so an implementor
 * overrides only the hooks it needs. open hands the page to AtlantisUI for either a player
 * reference or a plain Player.
 */
package de.norrerex.atlantis.ui.api;

import de.norrerex.atlantis.ui.internal.AtlantisContainerInternal;
import de.norrerex.atlantis.ui.internal.Buttons;
import de.norrerex.atlantis.util.entity.PlayerReference;

import java.util.Set;

import net.minecraft.world.entity.player.Player;

public interface Page {

    default PageOptions getPageOptions(PlayerReference player) {
        return PageOptions.defaults();
    }

    /**
     * By default it ignores the page number and returns the same options as getPageOptions.
     */
    default PageOptions getSpecificPageOptions(PlayerReference player, int page) {
        return getPageOptions(player);
    }

    default void addButtons(PlayerReference player, Set<Button> buttons) {}

    default void onButtonClick(PlayerReference player, int button, ClickState state) {}

    /**
     * By default it returns the passed buttons unchanged.
     */
    default Buttons onUpdate(long tick, PlayerReference player, Buttons buttons) {
        return buttons;
    }

    default boolean onClose(PlayerReference player) {
        return true;
    }

    default void afterClose(PlayerReference player) {}

    default void onChanged(PlayerReference player, AtlantisContainerInternal inventory, boolean closed) {}

    default void open(PlayerReference player) {
        AtlantisUI.open(player, this);
    }

    default void open(Player player) {
        AtlantisUI.open(player, this);
    }
}
