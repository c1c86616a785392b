/*
 * Inventory that shows a page's buttons to one player. When draggable is false, reads come from
 * the button layout, every change attempt reopens the page and yields an empty stack, and the
 * checks for use and item acceptance fail. When draggable is true, calls go to the normal
 * inventory storage, and changes are reported to the page. Buttons arrive through a collector
 * whose callback places each one in the layout. onUpdate runs page updates on the shared pool only
 * once that collector is unlocked. The title gets placeholder replacement and leading spaces for
 * alignment.
 */
package de.norrerex.atlantis.ui.internal;

import com.google.common.collect.Sets;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.AtlantisData;
import de.norrerex.atlantis.meta.PageEvent;
import de.norrerex.atlantis.ui.api.AtlantisUI;
import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.ButtonCollector;
import de.norrerex.atlantis.ui.api.Decorations;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.ui.api.PageOptions;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.placeholder.AtlantisPlaceholderProxy;
import de.norrerex.atlantis.util.text.Text;

import java.util.Set;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.Inventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.StringTextComponent;

import org.apache.commons.lang3.StringUtils;

public class AtlantisInventoryInternal extends Inventory {

    protected Page page;
    protected Buttons buttons;
    /**
     * Its callback writes into the current buttons field, so that field must be set before
     * anything is collected.
     */
    protected final ButtonCollector collector;
    protected PageOptions options;
    protected boolean draggable;
    protected boolean closed = false;
    protected PlayerReference reference;
    protected AtlantisContainerInternal container;

    public AtlantisInventoryInternal(Page page, ServerPlayerEntity player, int slots) {
        this(page, player, slots, null);
    }

    public AtlantisInventoryInternal(Page page, ServerPlayerEntity player, int slots, Set<Button> buttons) {
        super(slots);
        // The lambda reads this.buttons at call time, so setButtons changes where later collected
        // buttons land.
        this.collector = ButtonCollector.of(button -> this.buttons.setButton(button.index(), button.group(), button.page(), button));
        this.page = page;
        this.reference = PlayerReference.get(player);
        this.options = page.getPageOptions(this.reference);
        this.buttons = new Buttons(this.options, slots, 1, player);
        // Preset buttons replace the page's own addButtons calls; decorations are still applied
        // below.
        if (buttons != null) this.collector.collect(buttons);
        else {
            // The page can contribute both ways: straight into the collector, deferred work
            // included, and into a plain set that is collected afterwards.
            page.addButtons(this.reference, this.collector);
            Set<Button> buttonSet = Sets.newHashSet();
            page.addButtons(this.reference, buttonSet);
            if (!buttonSet.isEmpty()) this.collector.collect(buttonSet);
        }

        this.draggable = this.getOptions().isDraggable();

        Decorations def = AtlantisData.getDecorations(page);
        if (def != null) {
            PageEvent.Decorate event = new PageEvent.Decorate(this.reference, this.page, def, def.getButtons());
            // Decorations are collected only when post returns false, using whatever the event
            // holds after the listeners ran.
            if (!Atlantis.EVENT_BUS.post(event)) this.collector.collect(event.getDecorations());
        }
        // Unlocked last, so deferred page buttons wait until the preset buttons, page buttons and
        // decorations are in; unlocking also enables the update path in onUpdate.
        this.collector.unlock();
    }

    /**
     * Reuses an existing layout, collects nothing and unlocks at once.
     */
    public AtlantisInventoryInternal(Page page, ServerPlayerEntity player, Buttons buttons, int slots) {
        super(slots);
        this.collector = ButtonCollector.of(button -> this.buttons.setButton(button.index(), button.group(), button.page(), button));
        this.reference = PlayerReference.get(player);
        this.options = page.getPageOptions(this.reference);
        this.draggable = this.getOptions().isDraggable();
        this.buttons = buttons;
        this.page = page;
        this.collector.unlock();
    }

    public void setContainer(AtlantisContainerInternal container) {
        this.container = container;
    }

    public PageOptions getOptions() {
        return options;
    }

    public int getRows() {
        return this.getOptions().getRows();
    }

    /**
     * Runs on the pool rather than the caller's thread. page.onUpdate may return a new layout,
     * which replaces the current one. The display is refreshed even while the collector is still
     * locked.
     */
    public void onUpdate(ServerPlayerEntity player, AtlantisContainerInternal container) {
        Atlantis.THREAD_POOL.submit(() -> {
            if (this.collector.isUnlocked()) {
                long tick = player.func_71121_q().func_82737_E();
                this.buttons = this.page.onUpdate(tick, this.reference, this.buttons);
                this.buttons.invokeUpdateTasks(tick);
            }
            container.updateDisplay(this.reference, false);
            container.updateDisplayEnqueued(this.reference);
        });
    }

    @Override
    public int func_70302_i_() {
        PageOptions.FormFactor ff = this.getOptions().getFormFactor();
        // A row-based form factor gives rows times nine, for example 3 rows give 27; other form
        // factors give their own fixed slot count.
        return ff.hasRows() ? this.getOptions().getRows() * 9 : ff.getSlots();
    }

    @Override
    public boolean func_191420_l() {
        if (this.draggable) return super.func_191420_l();
        return false;
    }

    @Override
    public ItemStack func_70301_a(int index) {
        // Without dragging, the item is this player's display of the button at that index, or an
        // empty stack when there is none.
        if (this.draggable) return super.func_70301_a(index);
        Button button = this.buttons.getButton(index);
        return button == null ? ItemStack.field_190927_a : button.display(this.reference);
    }

    @Override
    public ItemStack func_70298_a(int index, int amount) {
        if (this.draggable) return super.func_70298_a(index, amount);
        // Any removal attempt reopens the page with the current layout and returns an empty stack.
        AtlantisUI.open(this.reference, this.page, this.buttons);
        return ItemStack.field_190927_a;
    }
    @Override
    public ItemStack func_70304_b(int index) {
        if (this.draggable) return super.func_70304_b(index);
        AtlantisUI.open(this.reference, this.page, this.buttons);
        return ItemStack.field_190927_a;
    }
    @Override
    public void func_70299_a(int index, ItemStack stack) {
        if (this.draggable) super.func_70299_a(index, stack);
        else AtlantisUI.open(this.reference, this.page, this.buttons);
    }

    @Override
    public int func_70297_j_() {
        // Without dragging, returns Integer.MAX_VALUE.
        return this.draggable ? super.func_70297_j_() : Integer.MAX_VALUE;
    }

    @Override
    public void func_70296_d() {
        if (this.draggable) {
            super.func_70296_d();
            // The page is told of the change, with false, only when the container has no update
            // enqueued.
            if (!this.container.enqueueUpdate) this.page.onChanged(this.reference, this, false);
        }
    }
    @Override
    public boolean func_70300_a(PlayerEntity player) {
        if (this.draggable) return super.func_70300_a(player);
        return false;
    }
    @Override
    public void func_174889_b(PlayerEntity player) {
        if (this.draggable) super.func_174889_b(player);
    }
    @Override
    public void func_174886_c(PlayerEntity player) {
        if (this.draggable) {
            // The page is told, with true, before the superclass call.
            this.page.onChanged(this.reference, this, true);
            super.func_174886_c(player);
        }
    }
    @Override
    public boolean func_94041_b(int index, ItemStack stack) {
        // Accepts any stack at any index when draggable, and none otherwise.
        return this.draggable;
    }
    @Override
    public void func_174888_l() {
        if (this.draggable) super.func_174888_l();
    }

    private String getBuffer(String text) {
        // Padding is measured from the plain text width. CENTER uses half the total width minus
        // half the text width, and RIGHT uses the full width minus the text width, each floored at
        // zero, divided by the space width and rounded. For example, a total of 160, text 40 and
        // space 4 give 15 centred spaces or 30 right-aligned ones.
        int width = FontUtils.getStringWidth(text);
        switch (this.getOptions().getTitleAlignment()) {
            case LEFT:
                return "";
            case CENTER:
                return StringUtils.repeat(" ", (int) Math.round((double) Math.max(0, FontUtils.SPACES_WIDTH / 2 - width / 2) / FontUtils.SPACE_WIDTH));
            case RIGHT:
                return StringUtils.repeat(" ", (int) Math.round((double) Math.max(0, FontUtils.SPACES_WIDTH - width) / FontUtils.SPACE_WIDTH));
            default:
                return text;
        }
    }

    public int resolveGroup(int groupID) {
        return this.buttons.resolveGroup(groupID);
    }

    public Buttons.ButtonPageGroup group(int groupID) {
        return this.buttons.group(groupID);
    }

    public String getName() {
        return this.getOptions().getTitle().get();
    }

    public IFormattableTextComponent getDisplayName() {
        Text title = this.getOptions().getTitle();
        // Placeholders are resolved against this player only when the setting is on.
        if (Settings.getSettings().isUsePlaceholdersInPages())
            title = AtlantisPlaceholderProxy.replace(this.reference.entityDirect(), title);
        IFormattableTextComponent component = title.compile();
        // The padding is a literal text component, with the title appended as its sibling.
        return new StringTextComponent(this.getBuffer(component.getString())).func_230529_a_(component);
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public PlayerReference getPlayer() {
        return reference;
    }

    public void setPlayer(PlayerReference reference) {
        this.reference = reference;
    }

    public Buttons getButtons() {
        return buttons;
    }

    public void setButtons(Buttons buttons) {
        this.buttons = buttons;
    }

    public boolean isDraggable() {
        return draggable;
    }
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isClosed() {
        return closed;
    }
    public void setClosed(boolean closed) {
        this.closed = closed;
    }
}
