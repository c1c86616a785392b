/*
 * A three-row test GUI page with the player's inventory hidden, holding ten pages of nine buttons
 * that each go to the next page when clicked, while onUpdate swaps the items on the visible page
 * every fifteen ticks.
 */
package de.norrerex.atlantis.tests;

import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.ClickData;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.ui.api.PageOptions;
import de.norrerex.atlantis.ui.internal.Buttons;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.item.ParsedItemStack;

import java.util.Set;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TestPage implements Page {

    @Override
    public PageOptions getPageOptions(PlayerReference player) {
        return PageOptions.builder().setTitle("Test Page").setRows(3).setInventoryHidden(true).build();
    }

    @Override
    public void addButtons(PlayerReference player, Set<Button> buttons) {
        // Builds 90 buttons, indices 0 to 8 on each of pages 0 to 9; the name shows the page
        // 1-based, so page 0 is labelled "Update Test Page 1".
        for (int page = 0; page < 10; page++) {
            for (int i = 0; i < 9; i++) {
                // Each button's item is swapped in onUpdate, and clicking any button moves to the
                // next page.
                buttons.add(Button.builder().setName("&r&fUpdate Test Page " + (page + 1)).setItem(ParsedItemStack.of(Items.f_42415_)).setIndex(i).setPage(page)
                        .setClickAction(ClickData::nextPage).build());
            }
        }
    }

    @Override
    public Buttons onUpdate(long tick, PlayerReference player, Buttons buttons) {
        // Every 30 ticks the items turn into nether stars, and 15 ticks later back into diamonds.
        if (tick % 15 == 0) {
            for (int i = 0; i < 9; i++) buttons.getButton(i, buttons.getCurrentPage()).setItem(new ItemStack(tick % 30 == 0 ? Items.f_42686_ : Items.f_42415_));
        }
        // The same Buttons instance is returned after its current-page buttons are changed in
        // place.
        return buttons;
    }

}
