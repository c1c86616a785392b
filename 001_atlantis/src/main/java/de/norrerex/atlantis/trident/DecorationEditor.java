/*
 * Lets a player paint decoration items onto the slot grid of another page class and saves the
 * result when the editor closes. The constructor loads that class's Decorations from AtlantisData,
 * or creates, registers and saves a new one. Each click on a slot writes the brush's item id to
 * that slot or removes the slot's entry, then reopens the editor to redraw it. A right click hands
 * this editor to DecorationPalette, which returns a new editor with the chosen brush. While the
 * editor is open, onUpdate replaces it with a copy that shows the next of four rotating titles.
 */
package de.norrerex.atlantis.trident;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.file.AtlantisData;
import de.norrerex.atlantis.ui.api.AtlantisUI;
import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.ClickState;
import de.norrerex.atlantis.ui.api.Decorations;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.ui.api.PageOptions;
import de.norrerex.atlantis.ui.internal.Buttons;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.item.ItemUtils;
import de.norrerex.atlantis.util.java.Pair;
import de.norrerex.atlantis.util.text.Text;

import java.util.Set;

import net.minecraft.world.item.ItemStack;

public class DecorationEditor implements Page {
    protected final Class<? extends Page> clazz;
    protected final String name;
    protected final ItemStack brush;
    protected final int title;
    protected final Decorations decorations;
    protected int ticker;

    public DecorationEditor(Class<? extends Page> clazz) {
        this.clazz = clazz;
        this.name = clazz.getSimpleName();
        this.brush = ItemStack.f_41583_;
        this.title = 0;
        Decorations decorations = AtlantisData.getDecorations(clazz);
        if (decorations == null) {
            decorations = new Decorations(clazz.getName());
            Atlantis.CONFIG.put(Decorations.class, decorations);
            decorations.save();
        }
        this.decorations = decorations;
        this.ticker = 0;
    }

    public DecorationEditor(Class<? extends Page> clazz, String name, ItemStack brush, int title, Decorations decorations, int ticker) {
        this.clazz = clazz;
        this.name = name;
        this.brush = brush;
        // A title above 3 wraps to 0, so each rotation step runs 0, 1, 2, 3, 0 and so on.
        this.title = title > 3 ? 0 : title;
        this.decorations = decorations;
        this.ticker = ticker;
    }

    @Override
    public void addButtons(PlayerReference player, Set<Button> buttons) {
        buttons.addAll(decorations.getButtons());
    }

    @Override
    public PageOptions getPageOptions(PlayerReference player) {
        // The row count and form factor come from the decorated page class, so the editor's slot
        // indices match that page's grid.
        Pair<Integer, PageOptions.FormFactor> formFactor = Trident.LISTENER.getFormFactor(clazz);
        return PageOptions.builder()
                .setInventoryHidden(true)
                .setRows(formFactor.getA())
                .setFormFactor(formFactor.getB())
                .setTitle(getTitle())
                .build();
    }

    @Override
    public void onButtonClick(PlayerReference player, int index, ClickState clickState) {
        // A right click is handled before the index check, so it opens the palette even when the
        // click falls outside the slots.
        if(clickState.getButton() == ClickState.MouseButton.RIGHT) {
            new DecorationPalette(this).open(player);
        }
        else if(index >= 0) {
            // A middle click, or a brush for which m_41619_ holds, deletes the slot's entry. Any
            // other click stores the brush's item id at that index and replaces whatever was
            // there.
            if(brush.m_41619_() || clickState.getButton() == ClickState.MouseButton.MIDDLE) decorations.getDecorations().remove(index);
            else decorations.getDecorations().put(index, ItemUtils.id(brush));
            decorations.setChanged();
            // Reopening rebuilds the buttons from the changed decorations.
            open(player);
        }
    }

    @Override
    public Buttons onUpdate(long tick, PlayerReference player, Buttons buttons) {
        ticker++;
        // The ticker starts at 0, so the 46th update is the first above 45. It opens a replacement
        // editor with the same brush and decorations, title + 1 and the ticker reset.
        if(ticker > 45) AtlantisUI.open(player, new DecorationEditor(clazz, name, brush, title + 1, decorations, 0));
        return buttons;
    }

    @Override
    public void afterClose(PlayerReference player) {
        // The decorations are saved and marked changed, and then AtlantisData.mapDecorations runs
        // with the edited set in place.
        decorations.save();
        decorations.setChanged();
        AtlantisData.mapDecorations();
    }

    /**
     * Title 0 shows the page name, 1 the brush, and 2 the right-click hint. Any other value, which
     * in practice is 3, shows the middle-click hint.
     */
    private Text getTitle() {
        if(title == 0) return Text.of("Editing: " + name);
        if(title == 1) return Text.of("Brush: " + (brush.m_41619_() ? "Clear" : brush.m_41720_().m_7626_(brush).getString()));
        if(title == 2) return Text.of("Right click to change brush");
        return Text.of("Middle click to clear");
    }
}
