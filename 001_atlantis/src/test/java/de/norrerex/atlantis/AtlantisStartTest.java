/*
 * Checks the /atlantis command across Trident's start-up. Before the scan finishes, it answers
 * with a loading notice. After StandIn.ready, it answers with the credits line, and no further
 * loading lines are shown.
 */
package de.norrerex.atlantis;

import de.norrerex.atlantis.trident.Trident;

import java.io.File;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The first test of the run: the start-up scan has not finished yet. */
@Order(1)
class AtlantisStartTest {
    @Test
    void atlantisAnswersLoadingThenTheCredits() throws InterruptedException {
        StandIn.start();
        assertTrue(new File("config/atlantis/atlantis.aon").isFile());
        StandIn.login("Steve");
        // The scan cannot have finished here, because this test runs first.
        assertFalse(Trident.isReady());
        StandIn.type("Steve: /atlantis", "[Steve] §0[Trident§0]§7 §cTrident is loading...");

        StandIn.ready();
        // Marks the output position, so the check below looks only at lines shown after ready.
        int mark = Main.mark();
        StandIn.type("Steve: /atlantis", "[Steve] §0[Trident§0]§7 By Tidewalker, powered by Atlantis: Atlantis. Click for more information!");
        assertTrue(Main.output().subList(mark, Main.output().size()).stream().noneMatch(line -> line.contains("loading")));
    }
}
