/*
 * Drives the decoration editor through console commands and checks what it saves and what it
 * shows. The first test paints two slots on Board, polls the saved JSON, then reopens Board with a
 * Decorate listener. That reopen shows saved decorations only where no page button sits, and shows
 * that a listener's addition is not stored. The second test adds Decoration buttons from a
 * Construct listener. Progress is read from Main.output() lines after a mark.
 */
package de.norrerex.atlantis.ui;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.file.AtlantisData;
import de.norrerex.atlantis.meta.PageEvent;
import de.norrerex.atlantis.ui.api.AtlantisUI;
import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.Decoration;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.ui.api.PageOptions;
import de.norrerex.atlantis.util.entity.PlayerReference;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Decorations painted with the editor (player Ui3), saved in config/atlantis/ui and shown under the page's buttons. */
class DecorationTest {
    /** The page that gets decorated: one button at slot 3. */
    public static class Board implements Page {
        @Override
        public PageOptions getPageOptions(PlayerReference player) {
            return PageOptions.builder().setTitle("Board").setRows(1).build();
        }

        @Override
        public void addButtons(PlayerReference player, Set<Button> buttons) {
            // Index 3 is also painted in the editor below, so the reopened page shows whether the
            // button or the decoration wins that slot.
            buttons.add(Button.builder().setName("Keep").setItem(Items.f_42415_).setIndex(3).build());
        }
    }

    @Test
    void theEditorSavesADecorationThatShowsUnderThePagesButtons() throws Exception {
        ServerPlayer player = Ui.player("Ui3", true);
        int mark = Main.mark();
        AtlantisUI.open(player, new Board());
        Ui.await(mark, "[Ui3] contents of #1");
        Ui.click("close Ui3", "[Ui3] closed screen #1");

        // The editor is addressed by the page's fully qualified class name, the same name the
        // saved JSON file takes.
        StandIn.type("Ui3: /atlantis decorate " + Board.class.getName(), "[Ui3] opened screen #1 generic_9x1 \"Editing: Board\"");
        // Slot 0 of the editing screen leads to the brush chooser, and picking its slot 0 returns
        // to editing; the clicks on 3 and 4 then show the pane in those slots.
        Ui.click("click Ui3 0 1", "[Ui3] opened screen #1 generic_9x6 \"Choose a brush\"");
        Ui.click("click Ui3 0", "[Ui3] opened screen #1 generic_9x1 \"Editing: Board\"");
        Ui.click("click Ui3 3", "3: 1 minecraft:white_stained_glass_pane");
        Ui.click("click Ui3 4", "4: 1 minecraft:white_stained_glass_pane");
        StandIn.type("close Ui3", "[Ui3] closed screen #1");
        Path file = Path.of("config/atlantis/ui/" + Board.class.getName() + ".json");
        // A one-element array lets the lambda keep the last text it read, for the failure message.
        String[] json = {""};
        // Polls until key "4", the last slot painted, appears, since the file may not yet be
        // written when the close line shows.
        assertTrue(StandIn.eventually(() -> (json[0] = Files.readString(file, StandardCharsets.UTF_8)).contains("\"4\"")), json[0]);
        assertTrue(json[0].contains("\"3\": \"minecraft:white_stained_glass_pane\"") && json[0].contains("\"4\": \"minecraft:white_stained_glass_pane\""), json[0]);

        // Completed by the listener, so the test thread can wait for the decorations the page
        // received.
        CompletableFuture<Set<Button>> decorate = new CompletableFuture<>();
        Atlantis.EVENT_BUS.register(new Object() {
            @SubscribeEvent
            public void onDecorate(PageEvent.Decorate event) {
                // Nothing unregisters this listener, so the check confines it to Ui3's opens.
                if (event.getPlayer().uuid().equals(player.m_20148_())) {
                    // Copied before the addition below, so the count reflects only the saved
                    // decorations.
                    decorate.complete(Set.copyOf(event.getDecorations()));
                    // What a listener adds is for this open only.
                    event.addDecoration(Button.builder().setItem(Items.f_42415_).setIndex(5).build());
                }
            }
        });
        mark = Main.mark();
        AtlantisUI.open(player, new Board());
        String contents = Ui.await(mark, "[Ui3] contents of #1");
        // Slot 3 keeps the Keep button although a pane was painted there, while slot 4 shows the
        // pane with a one-space name.
        assertTrue(contents.contains("3: 1 minecraft:diamond \"Keep\"; 4: 1 minecraft:white_stained_glass_pane \" \""), contents);
        assertEquals(2, decorate.get(10, TimeUnit.SECONDS).size());
        // The stored data still holds two, so the listener's slot-5 addition was not saved.
        assertEquals(2, AtlantisData.getDecorations(Board.class).getButtons().size());
        Ui.click("close Ui3", "[Ui3] closed screen #1");
    }

    /** Decorations are low priority: a page button keeps its slot, an empty slot takes the decoration. */
    @Test
    void aPageButtonKeepsItsSlotOverADecoration() throws Exception {
        ServerPlayer player = Ui.player("Ui3", false);
        Page page = AtlantisUI.createPage(PageOptions.builder().setTitle("Plain").setRows(1).build(),
                Button.builder().setName("Keep").setItem(Items.f_42415_).setIndex(3).build());
        Atlantis.EVENT_BUS.register(new Object() {
            @SubscribeEvent
            public void onConstruct(PageEvent.Construct event) {
                // The identity check limits the listener to this page, since it stays registered
                // for later opens.
                if (event.getPage() != page) return;
                event.addButton(new Decoration(Items.f_42127_, 3));
                event.addButton(new Decoration(Items.f_42127_, 5));
            }
        });
        int mark = Main.mark();
        AtlantisUI.open(player, page);
        String contents = Ui.await(mark, "[Ui3] contents of #1");
        // The decoration at 3 loses to the Keep button, and the one at 5 fills its empty slot.
        assertTrue(contents.contains("3: 1 minecraft:diamond \"Keep\"; 5: 1 minecraft:barrier"), contents);
        Ui.click("close Ui3", "[Ui3] closed screen #1");
    }
}
