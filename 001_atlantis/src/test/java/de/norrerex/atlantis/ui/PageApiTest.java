/*
 * Exercises the page API from a test thread against a running server, with player Ui2. A static
 * listener registered once on Atlantis.EVENT_BUS works through three shared fields. constructed
 * receives each page built for Ui2, retitled names the page whose options the Construct event
 * replaces, and refused is the button whose presses are cancelled. Tests reset these fields before
 * opening, then wait on futures with ten-second timeouts or on Main.output() lines after a mark.
 * Sleeps give the server time to finish an open or a press before the next click.
 */
package de.norrerex.atlantis.ui;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.meta.PageEvent;
import de.norrerex.atlantis.ui.api.AtlantisPage;
import de.norrerex.atlantis.ui.api.AtlantisUI;
import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.ui.api.PageOptions;
import de.norrerex.atlantis.ui.api.UIDef;
import de.norrerex.atlantis.ui.internal.AtlantisContainerMenuInternal;
import de.norrerex.atlantis.util.concurrency.Concurrency;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.item.ItemBuilder;
import de.norrerex.atlantis.util.item.ParsedItemStack;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Pages as another mod builds and opens them (player Ui2). */
class PageApiTest {
    /**
     * Volatile and reassignable, so each test can install a fresh future before opening and the
     * listener completes whichever one is current.
     */
    static volatile CompletableFuture<Page> constructed = new CompletableFuture<>();
    /**
     * The listener compares by identity, so only this exact Button instance has its presses
     * cancelled.
     */
    static volatile Button refused;
    /**
     * Null until the options test assigns it, so other pages are left alone by the Construct
     * rewrite.
     */
    static volatile Page retitled;
    /**
     * A CompletableFuture ignores later complete calls, so repeated refused presses keep the first
     * button.
     */
    static final CompletableFuture<Button> pressRefused = new CompletableFuture<>();

    static {
        Atlantis.EVENT_BUS.register(new Object() {
            @SubscribeEvent
            public void onConstruct(PageEvent.Construct event) {
                if (event.getPlayer().uuid().equals(Main.offlineUUID("Ui2"))) constructed.complete(event.getPage());
                if (event.getPage() == retitled) {
                    // Replacing options inside Construct overrides the page's own three rows and
                    // title, so the test expects a 9x1 screen named Retitled.
                    event.setOptions(PageOptions.builder().setTitle("Retitled").setRows(1).build());
                    // Slot 13 lies past the nine slots of the one-row options set just above, and
                    // the test checks its name is never shown.
                    event.getButtons().setButton(13, Button.builder().setName("Added by listener").setItem(Items.f_42516_).setIndex(13).build());
                }
            }

            @SubscribeEvent
            public void onPress(PageEvent.Press event) {
                if (event.getButton() == refused) {
                    // Cancelling keeps the click action from running, which would otherwise add
                    // 100 to the press count.
                    event.setCanceled(true);
                    pressRefused.complete(event.getButton());
                }
            }
        });
    }

    @Test
    void aModsPageShowsItsButtonsRunsClicksPagesAndCloses() throws Exception {
        ServerPlayer player = Ui.player("Ui2", false);
        CompletableFuture<Integer> clicked = new CompletableFuture<>();
        // Both buttons use index 0 but sit on pages 0 and 1, so only Buy is visible at first and
        // Sell only after nextPage.
        Page shop = AtlantisPage.builder().setDisplayName("Shop").setRows(2)
                .addButton(Button.builder().setName("&aBuy").setItem(Items.f_42415_).setIndex(0).setPage(0).setClickAction(data -> clicked.complete(data.getIndex())).build())
                .addButton(Button.builder().setName("Sell").setItem(Items.f_42516_).setIndex(0).setPage(1).build())
                .build();
        // Reset so this test waits on its own construction and not on one a previous test
        // completed.
        constructed = new CompletableFuture<>();
        int mark = Main.mark();
        AtlantisUI.open(player, shop);
        Ui.await(mark, "[Ui2] opened screen #1 generic_9x2 \"Shop\"");
        // The 54 slots are the 18 of two rows plus the player's 36 inventory slots, and the &
        // colour code is gone from the shown name.
        Ui.await(mark, "[Ui2] contents of #1 (54 slots): 0: 1 minecraft:diamond \"Buy\"");
        assertSame(shop, constructed.get(10, TimeUnit.SECONDS));

        Main.console("click Ui2 0");
        assertEquals(0, clicked.get(10, TimeUnit.SECONDS));
        mark = Main.mark();
        // nextPage returns true and the change shows as a slot update, not as a new screen.
        assertTrue(AtlantisUI.nextPage(player));
        Ui.await(mark, "[Ui2] slot 0 in #1: 1 minecraft:paper \"Sell\"");
        mark = Main.mark();
        AtlantisUI.close(player);
        Ui.await(mark, "[Ui2] closed screen #1");
    }

    @Test
    void itemsBuiltWithItemBuilderAndParsedItemStackShowTheirNameAndLore() throws Exception {
        ServerPlayer player = Ui.player("Ui2", false);
        // Both buttons set setStackOverride(true), and the expected line shows each stack's own
        // count, name and lore.
        Page page = AtlantisUI.createPage(PageOptions.builder().setTitle("Items").setRows(1).build(),
                Button.builder().setItem(ItemBuilder.builder("minecraft:paper").name("&6Ticket").lore("Row A", "Row B").buildAsStack()).setIndex(1).setStackOverride(true).build(),
                Button.builder().setItem(ParsedItemStack.of("minecraft:diamond x3 name:Big_Gem lore:Shiny")).setIndex(2).setStackOverride(true).build());
        int mark = Main.mark();
        AtlantisUI.open(player, page);
        String contents = Ui.await(mark, "[Ui2] contents of #1");
        // The parsed text yields count 3, and the underscore in Big_Gem shows as a space.
        assertTrue(contents.contains("1: 1 minecraft:paper \"Ticket\" [Row A | Row B]; 2: 3 minecraft:diamond \"Big Gem\" [Shiny]"), contents);
        StandIn.type("close Ui2", "[Ui2] closed screen #1");
    }

    /** A single-press button counts once, a refused press runs nothing, a vetoed close reopens the page. */
    @Test
    void refusedPressesAndAVetoedCloseKeepThePage() throws Exception {
        ServerPlayer player = Ui.player("Ui2", false);
        AtomicInteger presses = new AtomicInteger();
        AtomicBoolean exit = new AtomicBoolean(false);
        // Each press of this button would add 100, so a final count of 1 also proves none of its
        // presses ran.
        refused = Button.builder().setName("Locked").setItem(Items.f_42127_).setIndex(1).setClickAction(data -> presses.addAndGet(100)).build();
        // allowExit reads the flag on each close, and while the flag is false a close reopens the
        // page.
        Page page = AtlantisPage.builder().setDisplayName("Rules").setRows(1).allowExit(p -> exit.get()).addButton(refused)
                .addButton(Button.builder().setName("Once").setItem(Items.f_42415_).setIndex(0).setSinglePress().setClickAction(data -> presses.incrementAndGet()).build())
                .build();
        int mark = Main.mark();
        AtlantisUI.open(player, page);
        Ui.await(mark, "[Ui2] contents of #1");

        Main.console("click Ui2 0");
        // The pauses let each click be handled on its own, and the second click on the
        // single-press button must not count.
        Thread.sleep(300);
        Main.console("click Ui2 0");
        Thread.sleep(300);
        Main.console("click Ui2 1");
        assertSame(refused, pressRefused.get(10, TimeUnit.SECONDS));
        Thread.sleep(300);
        assertEquals(1, presses.get());

        mark = Main.mark();
        Ui.click("close Ui2", "[Ui2] closed screen #1");
        // Ui.after moves past the close line, so the reopen is looked for only after it.
        Ui.await(Ui.after(mark, "[Ui2] closed screen #1"), "[Ui2] opened screen #1 generic_9x1 \"Rules\"");
        exit.set(true);
        Ui.click("close Ui2", "[Ui2] closed screen #1");
        Thread.sleep(300);
        // With exit allowed, the close holds and no Atlantis container remains for the player.
        assertFalse(AtlantisUI.currentContainer(player).isPresent());
    }

    /** The screen takes the options of the page it opens at, and those a Construct listener set. */
    @Test
    void theScreenHasTheOptionsOfThePageOpenedAndOfTheConstructEvent() throws Exception {
        ServerPlayer player = Ui.player("Ui2", false);
        Page third = new Page() {
            // Page 2 asks for four rows and the other pages for three, so opening at page 2 must
            // take page 2's options.
            @Override public PageOptions getSpecificPageOptions(PlayerReference p, int page) { return PageOptions.builder().setTitle("Page " + page).setRows(page == 2 ? 4 : 3).build(); }
            @Override public void addButtons(PlayerReference p, Set<Button> buttons) { buttons.add(Button.builder().setName("Row four").setItem(Items.f_42415_).setIndex(27).setPage(2).build()); }
        };
        int mark = Main.mark();
        AtlantisUI.open(player, third, 2);
        Ui.await(mark, "[Ui2] opened screen #1 generic_9x4 \"Page 2\"");
        // Index 27 is the first slot of row four, which exists only because page 2 has four rows;
        // 72 slots are 36 page slots plus 36 inventory slots.
        Ui.await(mark, "[Ui2] contents of #1 (72 slots): 27: 1 minecraft:diamond \"Row four\"");
        Ui.click("close Ui2", "[Ui2] closed screen #1");

        // Fewer rows make a smaller container: the player's inventory shows only their own diamonds, at their hotbar slot.
        retitled = AtlantisUI.createPage(PageOptions.builder().setTitle("Demo Page").setRows(3).build());
        // Puts a stack of five into inventory slot 0, the slot the output line below reports.
        player.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42415_, 5));
        mark = Main.mark();
        AtlantisUI.open(player, retitled);
        Ui.await(mark, "[Ui2] opened screen #1 generic_9x1 \"Retitled\"");
        Ui.await(mark, "[Ui2] inventory slot 0: 5 minecraft:diamond");
        assertFalse(Main.output().stream().skip(mark).anyMatch(line -> line.contains("Added by listener")));
        // Forced into the window, the hotbar's first slot comes after the 9 page slots and the 27 of the main inventory.
        AtlantisContainerMenuInternal menu = AtlantisUI.currentContainer(player).get();
        menu.getInnerContainer().getButtons().forceInventoryDisplay(menu.f_38840_, 0, PlayerReference.get(player));
        Ui.await(mark, "[Ui2] slot 36 in #1: 5 minecraft:diamond");
        Ui.click("close Ui2", "[Ui2] closed screen #1");
        // Resets slot 0 so the stack of five does not carry into later tests.
        player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);

        // Pages whose options differ only in their form factor of equal size reopen in the other form.
        Page forge = new Page() {
            @Override public PageOptions getSpecificPageOptions(PlayerReference p, int page) { return PageOptions.builder().setTitle("Forge").setFormFactor(page == 0 ? PageOptions.FormFactor.FURNACE : PageOptions.FormFactor.ANVIL).build(); }
            @Override public void addButtons(PlayerReference p, Set<Button> buttons) { buttons.add(Button.builder().setName("Hammer").setItem(Items.f_42415_).setIndex(0).setPage(1).build()); }
        };
        mark = Main.mark();
        AtlantisUI.open(player, forge);
        Ui.await(mark, "[Ui2] opened screen #1 furnace \"Forge\"");
        // Lets the furnace open settle before paging, as Ui.click does before its clicks.
        Thread.sleep(250);
        mark = Main.mark();
        assertTrue(AtlantisUI.nextPage(player));
        // A new open line, not a slot update, shows that the screen was reopened in the anvil
        // form.
        Ui.await(mark, "[Ui2] opened screen #1 anvil \"Forge\"");
        Ui.click("close Ui2", "[Ui2] closed screen #1");
    }

    /** The screen opens on the server thread; a page that fails to build leaves no press lock behind. */
    @Test
    void aPageOpensOnTheServerThreadAndOneThatFailsLeavesThePlayerUnlocked() throws Exception {
        ServerPlayer player = Ui.player("Ui2", false);
        CountDownLatch busy = new CountDownLatch(1), free = new CountDownLatch(1);
        // Holds the server thread until free is counted down, so whatever the open hands to that
        // thread has to wait.
        Main.server().execute(() -> {
            busy.countDown();
            try { free.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
        });
        busy.await();
        constructed = new CompletableFuture<>();
        int mark = Main.mark();
        AtlantisUI.open(player, AtlantisUI.createPage(PageOptions.builder().setTitle("Busy").setRows(1).build()));
        // Construction completes while the server thread is still held, yet no container exists
        // until the thread is released.
        constructed.get(10, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertFalse(AtlantisUI.currentContainer(player).isPresent());
        free.countDown();
        Ui.await(mark, "[Ui2] opened screen #1 generic_9x1 \"Busy\"");
        Ui.click("close Ui2", "[Ui2] closed screen #1");

        // Puts the player into LOCKED directly, so the test can see the failing open remove the
        // entry.
        AtlantisUI.LOCKED.add(player.m_20148_());
        AtlantisUI.open(player, new Page() {
            // Throwing from the options makes the page fail to build.
            @Override public PageOptions getSpecificPageOptions(PlayerReference p, int page) { throw new IllegalStateException("a page that fails"); }
        });
        assertTrue(StandIn.eventually(() -> !AtlantisUI.LOCKED.contains(player.m_20148_())));
    }

    /** Two quick presses of a slow button count once and use up one of its two presses. */
    @Test
    void twoQuickPressesOfASlowButtonCountOnce() throws Exception {
        ServerPlayer player = Ui.player("Ui2", false);
        AtomicInteger presses = new AtomicInteger();
        Page page = AtlantisPage.builder().setDisplayName("Slow").setRows(1)
                .addButton(Button.builder().setName("Twice").setItem(Items.f_42415_).setIndex(0).setPresses(2).sync().setClickAction(data -> {
                    try { Thread.sleep(300); } catch (InterruptedException ignored) { }
                    presses.incrementAndGet();
                }).build())
                .build();
        int mark = Main.mark();
        AtlantisUI.open(player, page);
        Ui.await(mark, "[Ui2] contents of #1");
        Thread.sleep(250);
        Main.console("click Ui2 0");
        // Sent right after the first click, so it lands while that press is still sleeping and is
        // not counted.
        Main.console("click Ui2 0");
        Thread.sleep(600);
        assertEquals(1, presses.get());
        Main.console("click Ui2 0");
        Thread.sleep(600);
        // A click after the first press has finished counts, using up the button's second press.
        assertEquals(2, presses.get());
        Ui.click("close Ui2", "[Ui2] closed screen #1");
    }

    /** Layout entries stay on their own page; next and prev move between the pages. */
    @Test
    void aLayoutsEntriesAreOnTheirPagesAndNextAndPrevMoveBetweenThem() throws Exception {
        ServerPlayer player = Ui.player("Ui2", false);
        // The two entries differ only in their second number, and the clicks below find them on
        // separate pages at slot 0.
        UIDef<Page> layout = UIDef.<Page>of(1, "Layout", UIDef.Data.of(0, 0, "next", "minecraft:diamond", "Page one diamond"),
                UIDef.Data.of(0, 1, "prev", "minecraft:paper", "Page two paper")).withActions();
        int mark = Main.mark();
        layout.openSimplePage(player);
        String contents = Ui.await(mark, "[Ui2] contents of #1");
        assertTrue(contents.contains("0: 1 minecraft:diamond \"Page one diamond\"") && !contents.contains("paper"), contents);
        Ui.click("click Ui2 0", "0: 1 minecraft:paper \"Page two paper\"");
        Ui.click("click Ui2 0", "0: 1 minecraft:diamond \"Page one diamond\"");
        Ui.click("close Ui2", "[Ui2] closed screen #1");
    }

    /** A task that fails shows the error and leaves the player on the fallback page. */
    @Test
    void aFailingTaskLeavesThePlayerOnTheFallbackPage() throws Exception {
        ServerPlayer player = Ui.player("Ui2", false);
        int mark = Main.mark();
        // The task throws at once, so the error line is expected and then the fallback page
        // opening.
        Concurrency.mainThread(player, AtlantisUI.createPage(PageOptions.builder().setTitle("Fallback").setRows(1).build()), () -> { throw new IllegalStateException("a failing task"); });
        Ui.await(mark, "An internal error has occurred in Atlantis!");
        // Marks just past the open line, so only later lines are searched for a close.
        int opened = Ui.after(mark, "[Ui2] opened screen #1 generic_9x1 \"Fallback\"");
        Thread.sleep(500);
        // Half a second with no close line after the open shows that the fallback stays open.
        assertFalse(Main.output().stream().skip(opened).anyMatch(line -> line.startsWith("[Ui2] closed screen")));
        Ui.click("close Ui2", "[Ui2] closed screen #1");
    }
}
