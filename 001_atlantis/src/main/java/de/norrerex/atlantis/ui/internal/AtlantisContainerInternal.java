/*
 * Backs a page-based button menu with a SimpleContainer whose slot contents come from per-page
 * Buttons rather than stored items, unless the current page options make it draggable. The
 * constructors collect the Page's buttons plus any decoration buttons, size pageCount from the
 * highest button page, and cache one PageOptions per page; getOptions reads the entry for
 * currentPage. When the page is not draggable, the overrides that remove or set items reopen the
 * page through AtlantisUI instead. When it is draggable, they defer to SimpleContainer and report
 * changes to Page.onChanged. The menu must be attached through setContainer before m_6596_ runs,
 * since that override reads its enqueueUpdate flag.
 */
package de.norrerex.atlantis.ui.internal;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.AtlantisData;
import de.norrerex.atlantis.meta.PageEvent;
import de.norrerex.atlantis.ui.api.AtlantisUI;
import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.Decorations;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.ui.api.PageOptions;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.placeholder.AtlantisPlaceholderProxy;
import de.norrerex.atlantis.util.text.Text;

import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AtlantisContainerInternal extends SimpleContainer
{
    protected Page page;
    protected PlayerReference reference;
    protected Buttons buttons;
    /**
     * pageCount starts at 1, so resolvePage and the options loop still work when no button names a
     * later page.
     */
    protected int pageCount = 1, currentPage;
    /**
     * Maps page indexes 0 to pageCount-1 to their options; a currentPage outside that range makes
     * getOptions return null.
     */
    protected Map<Integer, PageOptions> options = Maps.newHashMap();
    /**
     * Copied from the current page's options at construction; most overrides in this class branch
     * on it.
     */
    protected boolean draggable;
    /**
     * Checked and set by the menu so that afterClose runs at most once for this container.
     */
    protected boolean closed = false;
    protected AtlantisContainerMenuInternal container;

    public AtlantisContainerInternal(Page page, ServerPlayer player, int currentPage, int slots)
    {
        this(page, player, currentPage, slots, null);
    }

    public AtlantisContainerInternal(Page page, ServerPlayer player, int currentPage, int slots, Set<Button> buttons)
    {
        super(slots);
        PlayerReference reference = PlayerReference.get(player);
        // Order matters: getButtons raises pageCount before resolvePage wraps currentPage and
        // before one options entry is built per page. When a set is passed in, pageCount stays 1
        // and only page 0 gets options.
        if (buttons == null) buttons = getButtons(page, reference);
        this.currentPage = resolvePage(currentPage);
        for (int i = 0; i < this.pageCount; i++) this.options.put(i, page.getSpecificPageOptions(reference, i));
        this.draggable = this.getOptions().isDraggable();
        Decorations def = AtlantisData.getDecorations(page);
        if (def != null)
        {
            // The event receives a fresh copy of the decoration buttons, and the decorations it
            // holds are added only when post returns false.
            PageEvent.Decorate event = new PageEvent.Decorate(reference, page, def, Sets.newHashSet(def.getButtons()));
            if (!Atlantis.EVENT_BUS.post(event)) buttons.addAll(event.getDecorations());
        }
        this.page = page;
        this.reference = reference;
        // The incoming set is used only to fill this Buttons grid, which is sized from the
        // options, the slot count and pageCount.
        this.buttons = new Buttons(this.options, slots, this.pageCount, player);
        for (Button button : buttons)
        {
            // Page -1 puts the button at the same index on every page; with pageCount 3 it is set
            // on pages 0, 1 and 2.
            if (button.getPage() == -1)
            {
                for (int i = 0; i < this.pageCount; i++) this.buttons.setButton(button.getIndex(), i, button);
            }
            else this.buttons.setButton(button.getIndex(), button.getPage(), button);
        }
    }

    /**
     * Reuses an existing grid: pageCount comes from it, and currentPage is taken as given without
     * resolvePage wrapping.
     */
    public AtlantisContainerInternal(Page page, ServerPlayer player, Buttons buttons, int currentPage, int slots)
    {
        super(slots);
        PlayerReference reference = PlayerReference.get(player);
        this.pageCount = buttons.getPages();
        this.currentPage = currentPage;
        for (int i = 0; i < this.pageCount; i++) this.options.put(i, page.getSpecificPageOptions(reference, i));
        this.draggable = this.getOptions().isDraggable();
        this.buttons = buttons;
        this.page = page;
        this.reference = reference;
    }

    public void setContainer(AtlantisContainerMenuInternal container)
    {
        this.container = container;
    }

    /**
     * Grows pageCount to one past the highest button page. For example, buttons on pages 0 and 3
     * give 4, while page -1 buttons leave it unchanged.
     */
    public Set<Button> getButtons(Page page, PlayerReference player)
    {
        Set<Button> buttons = Sets.newHashSet();
        page.addButtons(player, buttons);
        for (Button button : buttons) if (button.getPage() >= this.pageCount) this.pageCount = button.getPage() + 1;
        return buttons;
    }

    public PageOptions getOptions()
    {
        return this.options.get(this.currentPage);
    }

    public int getRows()
    {
        return this.getOptions().getRows();
    }

    /**
     * On the thread pool, the page gets the tick and a grid set to currentPage, returns the grid
     * to keep, and the menu is then flagged and asked to push the refreshed slots.
     */
    public void onUpdate(ServerPlayer player, AtlantisContainerMenuInternal container)
    {
        Atlantis.THREAD_POOL.submit(() ->
        {
            long tick = player.m_284548_().m_46467_();
            this.buttons.setCurrentPage(this.currentPage);
            this.buttons = this.page.onUpdate(tick, this.reference, this.buttons);
            container.updateDisplay(this.reference, false);
            container.updateDisplayEnqueued(this.reference);
        });
    }

    @Override
    public int m_6643_()
    {
        // Row layouts give rows times 9, so 3 rows give 27; other form factors use their fixed
        // slot count.
        PageOptions.FormFactor ff = this.getOptions().getFormFactor();
        return ff.hasRows() ? this.getOptions().getRows() * 9 : ff.getSlots();
    }

    @Override
    public boolean m_7983_()
    {
        if (this.draggable) return super.m_7983_();
        return false;
    }

    @Override
    public ItemStack m_8020_(int index)
    {
        if (this.draggable) return super.m_8020_(index);
        // Nothing is stored here; the stack shown is the button's display for this player on the
        // current page, or the empty stack.
        Button button = this.buttons.getButton(index, this.currentPage);
        return button == null ? ItemStack.f_41583_ : button.getDisplay(this.reference);
    }

    @Override
    public ItemStack m_7407_(int index, int count)
    {
        // No item leaves a non-draggable page: the page is reopened on the current page and the
        // empty stack is returned.
        if (this.draggable) return super.m_7407_(index, count);
        AtlantisUI.open(this.reference, this.page, this.currentPage);
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_8016_(int index)
    {
        if (this.draggable) return super.m_8016_(index);
        AtlantisUI.open(this.reference, this.page, this.currentPage);
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int index, ItemStack stack)
    {
        if (this.draggable) super.m_6836_(index, stack);
        else AtlantisUI.open(this.reference, this.page, this.currentPage);
    }

    @Override
    public int m_6893_()
    {
        if (this.draggable) return super.m_6893_();
        return Integer.MAX_VALUE;
    }

    @Override
    public void m_6596_()
    {
        if (this.draggable)
        {
            super.m_6596_();
            // Edits made while the menu has an update queued are not reported through onChanged.
            if (!this.container.enqueueUpdate) this.page.onChanged(this.reference, this, false);
        }
    }

    @Override
    public boolean m_6542_(Player player)
    {
        if (this.draggable) return super.m_6542_(player);
        return false;
    }

    @Override
    public void m_5856_(Player player)
    {
        if (this.draggable) super.m_5856_(player);
    }

    @Override
    public void m_5785_(Player player)
    {
        if (this.draggable)
        {
            // On close, the page sees the final contents through onChanged with true before
            // SimpleContainer's own handling.
            this.page.onChanged(this.reference, this, true);
            super.m_5785_(player);
        }
    }

    @Override
    public boolean m_7013_(int index, ItemStack stack)
    {
        // Items can only be placed when the page is draggable.
        return this.draggable;
    }

    @Override
    public void m_6211_()
    {
        if (this.draggable) super.m_6211_();
    }

    /**
     * Wraps any number into 0 to pageCount-1; with 3 pages, -1 gives 2 and 4 gives 1. A pageCount
     * of 0 makes floorMod throw ArithmeticException.
     */
    public int resolvePage(int page)
    {
        return Math.floorMod(page, this.pageCount);
    }

    public String getName()
    {
        return this.getOptions().getTitle().get();
    }

    public MutableComponent getDisplayName()
    {
        Text title = this.getOptions().getTitle();
        // Placeholders are filled in for the player entity only when the settings enable it;
        // getName always returns the raw title.
        if (Settings.getSettings().isUsePlaceholdersInPages()) title = AtlantisPlaceholderProxy.replace(this.reference.entityDirect(), title);
        return title.compile();
    }

    public Page getPage()
    {
        return this.page;
    }

    public void setPage(Page page)
    {
        this.page = page;
    }

    public PlayerReference getPlayer()
    {
        return this.reference;
    }

    public void setPlayer(PlayerReference reference)
    {
        this.reference = reference;
    }

    public Buttons getButtons()
    {
        return this.buttons;
    }

    public void setButtons(Buttons buttons)
    {
        this.buttons = buttons;
    }

    public int getPageCount()
    {
        return this.pageCount;
    }

    public void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }

    public int getCurrentPage()
    {
        return this.currentPage;
    }

    /**
     * No resolvePage wrapping happens here; getOptions reads whatever index is stored.
     */
    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
    }

    public Map<Integer, PageOptions> getAllOptions()
    {
        return this.options;
    }

    public void setAllOptions(Map<Integer, PageOptions> options)
    {
        this.options = options;
    }

    public boolean isDraggable()
    {
        return this.draggable;
    }

    public void setDraggable(boolean draggable)
    {
        this.draggable = draggable;
    }

    public boolean isClosed()
    {
        return this.closed;
    }

    public void setClosed(boolean closed)
    {
        this.closed = closed;
    }
}
