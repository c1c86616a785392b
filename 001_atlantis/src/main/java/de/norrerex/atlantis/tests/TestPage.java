package de.norrerex.atlantis.ui.test;

import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.ButtonCollector;
import de.norrerex.atlantis.ui.api.ClickData;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.ui.api.PageOptions;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.item.ParsedItemStack;

import net.minecraft.item.Items;

public class TestPage implements Page {

    @Override
    public PageOptions getPageOptions(PlayerReference player) {
        // Three rows with the player's own inventory hidden, so only the page slots are shown.
        return PageOptions.builder().title("Test Page").rows(3).inventoryHidden(true).build();
    }

    @Override
    public void addButtons(PlayerReference player, ButtonCollector buttons) {
        // Ten pages of nine buttons each gives 90 buttons. The label adds 1 to the page index, so
        // pages read from 1 to 10.
        for (int page = 0; page < 10; page++) {
            for (int i = 0; i < 9; i++) {
                // Each button carries two update tasks that set different items, and clicking any
                // button moves to the next page.
                buttons.collect(Button.builder().name("&r&fUpdate Test Page " + (page + 1)).item(ParsedItemStack.of(Items.field_151045_i)).index(i).page(page)
                        .updateTask(30, (button, tick, task) -> button.setItem(Items.field_151156_bN)).updateTask(30, 15, (button, tick, task) -> button.setItem(Items.field_151045_i))
                        .clickAction(ClickData::nextPage).build());
            }
        }
    }

}
