package de.norrerex.atlantis.ui.api;

import com.google.common.collect.Lists;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.meta.PageEvent;
import de.norrerex.atlantis.ui.internal.AtlantisContainerInternal;
import de.norrerex.atlantis.ui.internal.AtlantisContainerMenuInternal;
import de.norrerex.atlantis.ui.internal.Buttons;
import de.norrerex.atlantis.ui.internal.InventoryListener;
import de.norrerex.atlantis.util.concurrency.Concurrency;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.java.ExceptionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;

/**
 * Static entry point for opening, closing and paging Atlantis pages; it cannot be instantiated.
 */
@SuppressWarnings("all")
public class AtlantisUI {
    /**
     * Keyed by player UUID. A null value means a close is pending rather than a page to open.
     */
    public static final Map<UUID, Page> FUTURE_OPEN = new HashMap<>();
    public static final Set<UUID> LOCKED = ConcurrentHashMap.newKeySet();
    /**
     * getAndSet lets register be called repeatedly and still adds the listener only once.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private AtlantisUI() { ExceptionUtils.throwCannotInstantiateClassException(); }

    /**
     * Registers the required listener
     */
    public static void register() {
        if (!REGISTERED.getAndSet(true)) MinecraftForge.EVENT_BUS.register(new InventoryListener());
    }

    public static boolean open(PlayerReference player, @Nullable Page page) { return open(player, page, null); }

    public static boolean open(Player player, @Nullable Page page) { return open(player, page, null); }

    public static boolean open(PlayerReference player, @Nullable Page page, int currentPage) { return open(player, page, null, currentPage); }

    public static boolean open(Player player, @Nullable Page page, int currentPage) { return open(player, page, null, currentPage); }

    public static boolean open(PlayerReference player, @Nullable Page page, @Nullable Buttons buttons) { return open(player, page, buttons, false); }

    public static boolean open(Player player, @Nullable Page page, @Nullable Buttons buttons) { return open(player, page, buttons, false); }

    public static boolean open(PlayerReference player, @Nullable Page page, boolean waitForScreen) { return open(player, page, null, waitForScreen); }

    public static boolean open(Player player, @Nullable Page page, boolean waitForScreen) { return open(player, page, null, waitForScreen); }

    public static boolean open(PlayerReference player, @Nullable Page page, @Nullable Buttons buttons, int currentPage) { return open(player, page, buttons, false, currentPage); }

    public static boolean open(Player player, @Nullable Page page, @Nullable Buttons buttons, int currentPage) { return open(player, page, buttons, false, currentPage); }

    public static boolean open(PlayerReference player, @Nullable Page page, boolean waitForScreen, int currentPage) { return open(player, page, null, waitForScreen, currentPage); }

    public static boolean open(Player player, @Nullable Page page, boolean waitForScreen, int currentPage) { return open(player, page, null, waitForScreen, currentPage); }

    /**
     * Open a page for a player.
     * @param player
     *      The player
     * @param page
     *      The page
     * @param buttons
     *      Custom buttons
     * @param waitForScreen
     *      If the ui should wait for the player
     *      open a new screen instead of force
     *      opening it
     */
    public static boolean open(PlayerReference player, @Nullable Page page, @Nullable Buttons buttons, boolean waitForScreen) { return open(player, page, buttons, waitForScreen, 0); }

    public static boolean open(Player player, @Nullable Page page, @Nullable Buttons buttons, boolean waitForScreen) { return open(player, page, buttons, waitForScreen, 0); }

    public static boolean open(PlayerReference player, @Nullable Page page, @Nullable Buttons buttons, boolean waitForScreen, int currentPage) { return open(player.entityDirect(), page, buttons, waitForScreen, currentPage); }

    /**
     * Returns true for any ServerPlayer before the asynchronous open has run, even if a listener
     * later cancels it; any other player returns false and nothing happens.
     */
    public static boolean open(Player player, @Nullable Page page, @Nullable Buttons buttons, boolean waitForScreen, int currentPage) {
        boolean result = false;
        if (player instanceof ServerPlayer serverPlayer) {
            PlayerReference reference = PlayerReference.get(serverPlayer);
            result = true;
            // When waiting, the page, possibly null, is only stored for later and nothing is sent
            // now.
            if (waitForScreen) Concurrency.mainThread(() -> FUTURE_OPEN.put(serverPlayer.m_20148_(), page));
            else if (page != null) {
                // The page is built on the thread pool and the screen opened on the server thread,
                // so this method returns before the screen opens.
                Atlantis.THREAD_POOL.submit(() -> {
                    // The lock is cleared first, so also when the event is cancelled or the page
                    // fails to build.
                    LOCKED.remove(serverPlayer.m_20148_());
                    PageOptions options = page.getSpecificPageOptions(reference, currentPage);
                    PageOptions.FormFactor ff = options.getFormFactor();
                    // A row form factor gives 9 slots per row, so 3 rows make 27 slots; other form
                    // factors use their own fixed slot count.
                    int slots = ff.hasRows() ? options.getRows() * 9 : ff.getSlots();
                    AtlantisContainerInternal inventory = (buttons != null ? new AtlantisContainerInternal(page, serverPlayer, buttons, currentPage, slots) : new AtlantisContainerInternal(page, serverPlayer, currentPage, slots));
                    PageEvent.Construct event = new PageEvent.Construct(reference, page, inventory.getButtons(), options);
                    // post returns true when a listener cancels, and then no screen opens.
                    // Listeners may replace the buttons and the options through the event.
                    if (!Atlantis.EVENT_BUS.post(event)) {
                        inventory.setButtons(event.getButtons());
                        // The requested page is resolved only after the event's buttons have been
                        // applied.
                        inventory.setCurrentPage(inventory.resolvePage(currentPage));
                        inventory.getAllOptions().put(inventory.getCurrentPage(), options = event.getOptions());
                        // Options that change the slot count get a grid and a container of that
                        // size, keeping the buttons that fit.
                        int size = inventory.m_6643_();
                        if (size != slots) {
                            Buttons grid = inventory.getButtons();
                            for (int i = 0; i < grid.getPages(); i++) {
                                Button[] resized = Arrays.copyOf(grid.getInterfaceButtons(i), size);
                                for (int j = 0; j < size; j++) if (resized[j] == null) resized[j] = Button.emptyButton(j);
                                grid.setInterfaceButtons(resized, i);
                            }
                            Map<Integer, PageOptions> allOptions = inventory.getAllOptions();
                            inventory = new AtlantisContainerInternal(page, serverPlayer, grid, inventory.getCurrentPage(), size);
                            inventory.setAllOptions(allOptions);
                        }
                        AtlantisContainerMenuInternal menu = new AtlantisContainerMenuInternal(inventory, serverPlayer);
                        AtlantisContainerInternal shown = inventory;
                        PageOptions shownOptions = options;
                        // The player's menu is switched and the screen sent on the server thread.
                        Concurrency.mainThread(() -> {
                            serverPlayer.f_36096_ = menu;
                            // The container id is fixed at 1; the open-screen packet here and
                            // setProperty both send f_8940_, so they stay in step.
                            serverPlayer.f_8940_ = 1;
                            serverPlayer.f_8906_.m_141995_(new ClientboundOpenScreenPacket(serverPlayer.f_8940_, shownOptions.getFormFactor().getType(shownOptions), shown.getDisplayName()));
                            // The menu must already be assigned and the client told to open it
                            // before these calls run.
                            serverPlayer.f_36096_.m_38946_();
                            serverPlayer.m_143399_(menu);
                            menu.updateDisplay(reference, true);
                        });
                    }
                });
            } else Concurrency.mainThread(() -> FUTURE_OPEN.put(serverPlayer.m_20148_(), null));
        }
        return result;
    }

    /**
     * Closes a player's page.
     * @param player
     *      The player
     * @return Success
     */
    public static boolean close(PlayerReference player) { return open(player, null); }

    public static boolean close(Player player) { return open(player, null); }

    /**
     * Moves to the next page of the page a player is viewing.
     * @param player
     *      The player
     * @return Success
     */
    public static boolean nextPage(PlayerReference player) { return changePage(player, 1, true); }

    public static boolean nextPage(Player player) { return changePage(player, 1, true); }

    /**
     * Moves to the previous page of the page a player is viewing.
     * @param player
     *      The player
     * @return Success
     */
    public static boolean prevPage(PlayerReference player) { return changePage(player, -1, true); }

    public static boolean prevPage(Player player) { return changePage(player, -1, true); }

    /**
     * Moves to the next page of the page a player is viewing and may or may
     * not support circular paging.
     * @param player
     *      The player
     * @param looped
     *      Allow pages to wraparound
     * @return Success
     */
    public static boolean nextPage(PlayerReference player, boolean looped) { return nextPage(player.entityDirect(), looped); }

    public static boolean nextPage(Player player, boolean looped) { return changePage(player, 1, looped); }

    /**
     * Moves to the previous page of the page a player is viewing and may or may
     * not support circular paging.
     * @param player
     *      The player
     * @param looped
     *      Allow pages to wraparound
     * @return Success
     */
    public static boolean prevPage(PlayerReference player, boolean looped) { return prevPage(player.entityDirect(), looped); }

    public static boolean prevPage(Player player, boolean looped) { return changePage(player, -1, looped); }

    /**
     * Changes the current page to whatever the delta is set to.
     * @param player
     *      The player
     * @param change
     *      The delta value of the change
     * @param looped
     *      Allow pages to wraparound
     * @return Success
     */
    public static boolean changePage(PlayerReference player, int change, boolean looped) { return changePage(player.entityDirect(), change, looped); }

    public static boolean changePage(Player player, int change, boolean looped) {
        Optional<AtlantisContainerMenuInternal> optional = currentContainer(player);
        if (optional.isPresent()) {
            AtlantisContainerMenuInternal container = optional.get();
            AtlantisContainerInternal inventory = container.getInnerContainer();
            // Without looping, the raw index is used, so the range check below rejects moves past
            // either end; from page 0 a change of -1 gives -1 and returns false.
            int nextPage = looped ? inventory.resolvePage(inventory.getCurrentPage() + change) : inventory.getCurrentPage() + change;
            // Still checked after resolvePage, so an out-of-range result leaves the page
            // unchanged.
            if (nextPage >= 0 && nextPage < inventory.getPageCount()) {
                inventory.setCurrentPage(nextPage);
                container.updateDisplay(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the current page a player is on.
     * @param player
     *      The player
     * @param page
     *      The page to set to
     * @return Success
     */
    public static boolean setPage(PlayerReference player, int page) { return setPage(player.entityDirect(), page); }

    public static boolean setPage(Player player, int page) {
        Optional<AtlantisContainerMenuInternal> optional = currentContainer(player);
        if (optional.isPresent()) {
            AtlantisContainerMenuInternal container = optional.get();
            AtlantisContainerInternal inventory = container.getInnerContainer();
            // Unlike changePage, the index always goes through resolvePage.
            int nextPage = inventory.resolvePage(page);
            if (nextPage >= 0 && nextPage < inventory.getPageCount()) {
                inventory.setCurrentPage(nextPage);
                container.updateDisplay(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the page a player is on has a next page
     * @param player
     *      The player
     * @return Next page
     */
    public static boolean hasNextPage(PlayerReference player) { return hasNextPage(player.entityDirect()); }

    public static boolean hasNextPage(Player player) {
        Optional<AtlantisContainerMenuInternal> optional = currentContainer(player);
        if (optional.isPresent()) {
            AtlantisContainerMenuInternal container = optional.get();
            AtlantisContainerInternal inventory = container.getInnerContainer();
            int nextPage = inventory.getCurrentPage() + 1;
            // No wraparound here: on the last page this is false even if looped paging could
            // continue.
            return nextPage < inventory.getPageCount();
        }
        return false;
    }

    /**
     * Check if the page a player is on has a previous page
     * @param player
     *      The player
     * @return Previous page
     */
    public static boolean hasPrevPage(PlayerReference player) { return hasPrevPage(player.entityDirect()); }

    public static boolean hasPrevPage(Player player) {
        Optional<AtlantisContainerMenuInternal> optional = currentContainer(player);
        if (optional.isPresent()) {
            AtlantisContainerMenuInternal container = optional.get();
            AtlantisContainerInternal inventory = container.getInnerContainer();
            int nextPage = inventory.getCurrentPage() - 1;
            return nextPage >= 0;
        }
        return false;
    }

    /**
     * Get the current page a player is on
     * @param player
     *      The player
     * @return Current page the player is on
     */
    public static int currentPage(PlayerReference player) { return currentPage(player.entityDirect()); }

    public static int currentPage(Player player) {
        Optional<AtlantisContainerMenuInternal> optional = currentContainer(player);
        if (optional.isPresent()) {
            AtlantisContainerMenuInternal container = optional.get();
            AtlantisContainerInternal inventory = container.getInnerContainer();
            return inventory.getCurrentPage();
        }
        // -1 signals that no Atlantis container is open.
        return -1;
    }

    /**
     * This function will get the current container the player has open, this is
     * the container holding the page they are viewing.
     * @param player
     *      The player
     * @return Current container if present
     */
    public static Optional<AtlantisContainerMenuInternal> currentContainer(PlayerReference player) { return currentContainer(player.entityDirect()); }

    public static Optional<AtlantisContainerMenuInternal> currentContainer(Player player) {
        // Only server players whose open menu is an Atlantis menu count; anything else gives
        // empty.
        if (player instanceof ServerPlayer && player.f_36096_ instanceof AtlantisContainerMenuInternal)
            return Optional.of((AtlantisContainerMenuInternal) player.f_36096_);
        return Optional.empty();
    }

    /**
     * Sets a property to a player's container. This property is for the appearance/client side stuff, where
     * as labels are server-sided only.
     * @param player
     *      The player to set the property to
     * @param element
     *      The element id
     * @param value
     *      The value to set to
     */
    public static void setProperty(PlayerReference player, int element, int value) { setProperty(player.entityDirect(), element, value); }

    public static void setProperty(Player player, int element, int value) {
        // Does nothing unless an Atlantis menu is open; the packet reuses the container id set in
        // open.
        if (player instanceof ServerPlayer serverPlayer && player.f_36096_ instanceof AtlantisContainerMenuInternal)
            serverPlayer.f_8906_.m_141995_(new ClientboundContainerSetDataPacket(serverPlayer.f_8940_, element, value));
    }

    /**
     * Easy, quick, and simple way to just create a basic page with some buttons.
     * @param options
     *      Page options
     * @param buttons
     *      Array of buttons
     * @return Page
     */
    public static Page createPage(PageOptions options, Button... buttons) {
        return new Page() {
            @Override public PageOptions getPageOptions(PlayerReference player) { return options; }
            // Buttons are copied into the output set on each call, so equal buttons collapse to
            // one.
            @Override public void addButtons(PlayerReference player, Set<Button> buttonsOut) { buttonsOut.addAll(Lists.newArrayList(buttons)); }
        };
    }
}
