/*
 * Checks that a battle registered with AtlantisBattles calls its listener when the battle starts
 * and ends, and that the definition is dropped once a battle it matches ends. Each definition has
 * two predicates, one picking the player on side A and one on side B. The recorder listener
 * appends lines to the shared seen list, so the assertions compare the exact order of start and
 * outcome lines. The AtomicReference given to register holds the definition's key afterwards, and
 * get and deregister look the definition up by that key.
 */
package de.norrerex.atlantis.pixelmon;

import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.battles.api.rules.teamselection.TeamSelectionRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;

import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.pixelmon.battle.AtlantisBattles;
import de.norrerex.atlantis.pixelmon.battle.Battle;
import de.norrerex.atlantis.pixelmon.battle.BattleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Battles defined through AtlantisBattles, driven by the stand-in Pixelmon as the host would. */
class BattleTest {
    /**
     * Listener events in arrival order. JUnit makes a new instance for each test method by
     * default, so the list starts empty in every test.
     */
    private final List<String> seen = new ArrayList<>();

    /**
     * The participant's player name as it appears in the recorded lines, e.g. "Pix1".
     */
    private static String name(PlayerParticipant participant) {
        return participant.player.m_36316_().getName();
    }

    /** Records start, then end with each side's outcome. */
    private BattleListener<PlayerParticipant, PlayerParticipant> recorder() {
        return new BattleListener<>() {
            public void onBattleStart(Battle.Ticket.Start<PlayerParticipant, PlayerParticipant> ticket) {
                seen.add("start " + name(ticket.getA()) + " vs " + name(ticket.getB()));
            }

            public void onBattleEnd(Battle.Ticket.End<PlayerParticipant, PlayerParticipant> ticket) {
                // execute takes six handlers in this order: A wins, B wins, A loses, B loses, A
                // draws, B draws. Only the handlers matching each side's result run, so a victory
                // for Pix1 and a defeat for Pix2 add "Pix1 wins" and then "Pix2 loses".
                ticket.execute(a -> seen.add(name(a) + " wins"), b -> seen.add(name(b) + " wins"),
                        a -> seen.add(name(a) + " loses"), b -> seen.add(name(b) + " loses"),
                        a -> seen.add(name(a) + " draws"), b -> seen.add(name(b) + " draws"));
            }
        };
    }

    /**
     * Registers a definition that matches a on side A and b on side B by object identity, and
     * returns the holder that register fills with the key. No participants are set, so the battle
     * has to be started elsewhere.
     */
    private AtomicReference<UUID> define(ServerPlayer a, ServerPlayer b) {
        AtomicReference<UUID> key = new AtomicReference<>();
        AtlantisBattles.register(PlayerParticipant.class, PlayerParticipant.class, p -> p.player == a, p -> p.player == b, key).listener(recorder());
        return key;
    }

    @Test
    void aDefinedBattleStartsAndItsEndRunsTheResultHandlers() {
        ServerPlayer pix1 = StandIn.login("Pix1"), pix2 = StandIn.login("Pix2");
        AtomicReference<UUID> key = new AtomicReference<>();
        // participants gives the definition the two players it builds its battle from; without it
        // battle() throws, as the second test shows.
        Battle<PlayerParticipant, PlayerParticipant> battle = AtlantisBattles.register(PlayerParticipant.class, PlayerParticipant.class,
                p -> p.player == pix1, p -> p.player == pix2, key).listener(recorder()).participants(pix1, pix2);

        BattleController controller = battle.battle().start();
        // Started through battle(): the forwarded start event does not call the listener a second time.
        assertEquals(List.of("start Pix1 vs Pix2"), seen);

        // Results are keyed by the controller's own participant objects. Index 0 is Pix1 here
        // because the battle was built from pix1, pix2 in that order, which the expected "Pix1
        // wins" confirms.
        controller.endBattle(BattleEndCause.NORMAL, Map.of(controller.participants.get(0), BattleResults.VICTORY,
                controller.participants.get(1), BattleResults.DEFEAT));
        assertEquals(List.of("start Pix1 vs Pix2", "Pix1 wins", "Pix2 loses"), seen);
        assertTrue(AtlantisBattles.get(key.get()).isEmpty(), "a matched end deregisters the definition");
    }

    @Test
    void definitionsMatchOnlyTheirOpponentsAndAMissingResultLoses() {
        ServerPlayer pix1 = StandIn.login("Pix1"), pix2 = StandIn.login("Pix2"), txt1 = StandIn.login("Txt1");
        AtomicReference<UUID> key = define(pix1, pix2);

        // Another battle between other players: no call, the definition stays.
        BattleController other = TeamSelectionRegistry.builder().members(pix2, txt1).start();
        // FORCE with an empty result map ends this battle. Pix2 vs Txt1 fails the A predicate,
        // which needs pix1, so nothing is recorded.
        other.endBattle(BattleEndCause.FORCE, Map.of());
        assertTrue(seen.isEmpty());
        assertTrue(AtlantisBattles.get(key.get()).isPresent());

        // A battle started elsewhere, sides in the other order: A is still the one passing aTest.
        BattleController controller = TeamSelectionRegistry.builder().members(pix2, pix1).start();
        assertEquals(List.of("start Pix1 vs Pix2"), seen);
        // Pix1 has no result: counted as a loss.
        controller.endBattle(BattleEndCause.NORMAL, Map.of(controller.participants.get(0), BattleResults.DRAW));
        assertEquals(List.of("start Pix1 vs Pix2", "Pix1 loses", "Pix2 draws"), seen);
        // Returns false because the matched end above already removed the definition.
        assertFalse(AtlantisBattles.deregister(key.get()));

        // Without participants there is nothing to build.
        AtomicReference<UUID> unset = new AtomicReference<>();
        assertThrows(IllegalStateException.class, () -> AtlantisBattles.register(PlayerParticipant.class, PlayerParticipant.class, p -> false, p -> false, unset).battle());
        // Removed by its key so the never-matching definition does not stay in AtlantisBattles for
        // later tests.
        AtlantisBattles.deregister(unset.get());
    }
}
