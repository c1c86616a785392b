/*
 * Opens the Test Page by command as operator Ui1 and checks its first row of diamonds. It then
 * waits for slot 4 to change and change back, clicks slot 3 to reach page 2, and closes.
 */
package de.norrerex.atlantis.ui;

import de.norrerex.atlantis.StandIn;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /atlantis test: the Test Page an operator opens. */
class TestPageTest {
    @Test
    void theTestPageSwapsItsDiamondsPagesOnAClickAndCloses() throws InterruptedException {
        Ui.player("Ui1", true);
        int mark = Main.mark();
        StandIn.type("Ui1: /atlantis test", "[Ui1] opened screen #1 generic_9x3 \"Test Page\"");
        String contents = Ui.await(mark, "[Ui1] contents of #1");
        // Slots 0 to 8 hold the page-1 diamond and no slot 9 appears, so only the first of three
        // rows is filled.
        for (int i = 0; i < 9; i++) assertTrue(contents.contains(i + ": 1 minecraft:diamond \"Update Test Page 1\""), contents);
        assertFalse(contents.contains(" 9: "), contents);

        int star = Ui.after(mark, "[Ui1] slot 4 in #1: 1 minecraft:nether_star \"Update Test Page 1\"");
        Ui.await(star, "[Ui1] slot 4 in #1: 1 minecraft:diamond \"Update Test Page 1\"");
        StandIn.type("click Ui1 3", "0: 1 minecraft:diamond \"Update Test Page 2\"");
        StandIn.type("close Ui1", "[Ui1] closed screen #1");
    }
}
