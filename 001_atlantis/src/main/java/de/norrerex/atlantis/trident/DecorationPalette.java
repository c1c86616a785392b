/*
 * Shows a paged brush picker for a DecorationEditor. The buttons are fixed navigation and Clear
 * buttons, then the items pinned in Settings, then every item in the Forge item registry, with 54
 * items to a page. A left click on an item opens a new DecorationEditor that uses the item as its
 * brush and keeps the parent's class, name and decorations, with the title and ticker reset to 0.
 * A right click adds the item to the pinned list in Settings or removes it, saves the settings,
 * and reopens this palette.
 */
package de.norrerex.atlantis.trident;

import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.ClickData;
import de.norrerex.atlantis.ui.api.ClickState;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.ui.api.PageOptions;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.text.Text;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class DecorationPalette implements Page {
    private static final Text LORE_SELECT = Text.of(ChatFormatting.GRAY + "Left click to select brush");
    private static final Text LORE_PIN = Text.of(ChatFormatting.GRAY + "Right click to pin brush");
    private static final Text LORE_UNPIN = Text.of(ChatFormatting.RED + "Right click to unpin brush");
    private final DecorationEditor parent;

    public DecorationPalette(DecorationEditor parent) {
        this.parent = parent;
    }

    @Override
    public PageOptions getPageOptions(PlayerReference player) {
        return PageOptions.builder()
                .setTitle("Choose a brush")
                .setRows(6)
                .setInventoryHidden(true)
                .build();
    }

    @Override
    public void addButtons(PlayerReference player, Set<Button> buttons) {
        // The navigation buttons (64 and 70) and Clear (67) sit at indices past 0–53, the range
        // that item buttons use on each page.
        buttons.add(Button.builder()
                .setIndex(64)
                .setItem(Items.f_42412_)
                .setName(ChatFormatting.YELLOW + "<-")
                .setClickAction(ClickData::prevPage).build());
        buttons.add(Button.builder()
                .setIndex(70)
                .setItem(Items.f_42412_)
                .setName(ChatFormatting.YELLOW + "->")
                .setClickAction(ClickData::nextPage).build());
        buttons.add(Button.builder()
                .setIndex(67)
                .setItem(Items.f_42127_)
                .setName(ChatFormatting.WHITE + "Clear")
                .addLoreLine(LORE_SELECT)
                .setClickAction(clickData -> clickData.openPage(new DecorationEditor(parent.clazz, parent.name, ItemStack.f_41583_, 0, parent.decorations, 0))).build());
        List<Item> pins = Settings.getSettings().getParsedPinnedDecorations();
        // The page and slot counters carry over from the pinned loop into the registry loop. For
        // example, 60 pins fill page 0 and slots 0–5 of page 1, so the first registry item lands
        // on page 1, slot 6.
        int page = 0;
        int slot = 0;
        for(Item item : pins) {
            addItemButton(buttons, item, true, page, slot++);
            if(slot >= 54) {
                slot = 0;
                ++page;
            }
        }
        // Pinned items come up again in this loop, this time as unpinned buttons that carry the
        // pin lore.
        for(Item item : ForgeRegistries.ITEMS) {
            addItemButton(buttons, item, false, page, slot++);
            if(slot >= 54) {
                slot = 0;
                ++page;
            }
        }
    }

    private void addItemButton(Set<Button> buttons, Item item, boolean pinned, int page, int slot) {
        // The click action captures this stack, and a left click makes it the editor's brush.
        ItemStack stack = new ItemStack(item);
        Text name = Text.of("" + ChatFormatting.RESET + ChatFormatting.WHITE + item.m_7626_(stack).getString());
        buttons.add(Button.builder()
                .setItem(stack)
                .setName(name)
                .setIndex(slot)
                .setPage(page)
                .setSinglePress()
                .addLoreLine(LORE_SELECT)
                .addLoreLine(pinned ? LORE_UNPIN : LORE_PIN)
                .setClickAction(clickData -> {
                    // Only left and right clicks do anything here. A middle click leaves the
                    // palette unchanged.
                    if(clickData.getClickState().getButton() == ClickState.MouseButton.LEFT) {
                        clickData.openPage(new DecorationEditor(parent.clazz, parent.name, stack, 0, parent.decorations, 0));
                    }
                    else if(clickData.getClickState().getButton() == ClickState.MouseButton.RIGHT) {
                        Settings settings = Settings.getSettings();
                        // The pinned flag says which loop built the button, and that decides
                        // whether a right click removes the key or adds it.
                        if(pinned) {
                            // Settings stores a pin as the value at the end of this call chain,
                            // not as the Item itself.
                            settings.getPinnedDecorations().remove(item.m_204114_().m_205785_().m_135782_());
                        }
                        else {
                            settings.getPinnedDecorations().add(item.m_204114_().m_205785_().m_135782_());
                        }
                        settings.save();
                        // Reopening rebuilds every button, so the changed pins move to the front
                        // or drop back into the registry order.
                        clickData.openPage(this);
                    }
                }).build());
    }
}
