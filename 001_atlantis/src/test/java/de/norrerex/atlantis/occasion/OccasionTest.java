/*
 * Builds occasions with Occasion.builder() on the server thread through StandIn.onServer, and
 * checks their moments, members, recovery positions and event handlers against logged-in players.
 * Callbacks append to thread-safe lists, so the test thread can compare the order in which starts,
 * ends and completions ran. Positions are compared with assertAt, which checks level, coordinates
 * and rotation at once. Each test ends its occasion by completing it, whether through
 * incrementMoment or complete(), or by removing it from OccasionManager.
 */
package de.norrerex.atlantis.occasion;

import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.item.BlockUtils;
import de.norrerex.atlantis.util.level.LazyLevel;
import de.norrerex.atlantis.util.level.LevelPosition;
import de.norrerex.atlantis.util.level.Position;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Occasions as another mod builds and runs them, on the server thread. */
class OccasionTest {
    /**
     * Builds a LevelPosition from a level name, resolved through LazyLevel, plus coordinates and
     * pitch and yaw.
     */
    static LevelPosition at(String level, double x, double y, double z, float xRot, float yRot) {
        return new LevelPosition(LazyLevel.of(level), new Position(x, y, z, xRot, yRot));
    }

    /** The player stands at the position, in its level, facing its pitch and yaw. */
    static void assertAt(LevelPosition expected, ServerPlayer player) {
        // Putting both sides in lists of the same order means one assertEquals reports all six
        // values when any of them differ.
        assertEquals(List.of(expected.level(), expected.x(), expected.y(), expected.z(), expected.xRot(), expected.yRot()),
                List.of(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146909_(), player.m_146908_()));
    }

    @Test
    void anOccasionRunsItsMomentsInTurnForItsMembers() throws Exception {
        StandIn.start();
        ServerPlayer occ1 = StandIn.login("Occ1");
        ServerPlayer occ2 = StandIn.login("Occ2");
        List<String> seen = new CopyOnWriteArrayList<>();
        AtomicLong ticks = new AtomicLong();
        LevelPosition start = at("t4:startup", 1.5, 65, 2.5, 30f, 90f);
        LevelPosition recovery = at("minecraft:the_nether", -7.5, 70, 8.5, -10f, 180f);
        // A single occasion with a recovery position and two moments; only the first moment has a
        // start position and a tick callback, which keeps the latest tick number.
        Occasion occasion = StandIn.onServer(() -> Occasion.builder().single().recoveryPosition(recovery).onComplete(o -> seen.add("complete"))
                .newMoment().startPosition(start).onStart(m -> seen.add("start 1")).onEnd(m -> seen.add("end 1")).onTick((tick, m) -> ticks.set(tick)).build()
                .newMoment().onStart(m -> seen.add("start 2")).onEnd(m -> seen.add("end 2")).build().build());
        // addMembers returns how many players it added, here both.
        assertEquals(2, (int) StandIn.onServer(() -> occasion.addMembers(occ1, occ2)));
        StandIn.onServer(() -> { occasion.teleportAllToStart(); return null; });
        // Teleporting to the start has run the first moment's start and nothing else.
        assertEquals(List.of("start 1"), seen);
        assertAt(start, occ1);
        // The tick callback must have reported tick 3 or later, which shows the moment keeps
        // ticking.
        assertTrue(StandIn.eventually(() -> ticks.get() >= 3));

        // Moving off the first moment returns false, because another moment follows; moving off
        // the last one returns true and completes the occasion.
        assertFalse(StandIn.onServer(occasion::incrementMoment));
        assertEquals(List.of("start 1", "end 1", "start 2"), seen);
        assertTrue(StandIn.onServer(occasion::incrementMoment));
        assertEquals(List.of("start 1", "end 1", "start 2", "end 2", "complete"), seen);
        // Completing sends every member to the recovery position; a single occasion is then dropped.
        assertEquals(0, occasion.memberCount());
        assertAt(recovery, occ2);
        // The manager drops the finished single occasion asynchronously, so the test waits for it.
        assertTrue(StandIn.eventually(() -> OccasionManager.getFor(occasion.uuid()).isEmpty()));
    }

    @Test
    void aMemberRemovedWhileAwayIsTakenToTheRecoveryPositionAtLogin() throws Exception {
        StandIn.start();
        ServerPlayer occ3 = StandIn.login("Occ3");
        // The player's UUID string is how the pending recovery shows up in occasions.json.
        String uuid = occ3.m_20148_().toString();
        LevelPosition recovery = at("t4:startup", 4.5, 66, -3.5, 15f, -45f);
        Occasion occasion = StandIn.onServer(() -> Occasion.builder().recoveryPosition(recovery).newMoment().timeout(0).build().build());
        StandIn.onServer(() -> occasion.addMembers(occ3));
        StandIn.type("logout Occ3", "Occ3 left the game");
        // Logging out removes the player from the occasion, and the recovery still owed is then
        // written to the file.
        assertTrue(StandIn.eventually(() -> occasion.memberCount() == 0));
        Path file = Path.of("config/atlantis/occasions.json");
        assertTrue(StandIn.eventually(() -> Files.readString(file).contains(uuid)));

        // Logging in again brings Occ3 to the recovery position, after which the entry leaves the
        // file.
        assertAt(recovery, StandIn.login("Occ3"));
        assertTrue(StandIn.eventually(() -> !Files.readString(file).contains(uuid)));
        // Completing here ends the occasion this test built.
        StandIn.onServer(() -> { occasion.complete(); return null; });
    }

    @Test
    void aRepeatingOccasionStartsOverAndKeepsRunning() throws Exception {
        StandIn.start();
        List<String> seen = new CopyOnWriteArrayList<>();
        Occasion occasion = StandIn.onServer(() -> Occasion.builder().repeats().onComplete(o -> seen.add("complete"))
                .newMoment().onStart(m -> seen.add("start 1")).onEnd(m -> seen.add("end 1")).build()
                .newMoment().onStart(m -> seen.add("start 2")).onEnd(m -> seen.add("end 2")).build().build());
        // Out of range nothing runs; a jump ends the current moment and starts the target.
        assertFalse(StandIn.onServer(() -> occasion.gotoMoment(2)));
        // With two moments, the valid ordinals are 0 and 1, so a jump to 2 runs nothing and a jump
        // to 1 ends moment 0 and starts moment 1.
        assertTrue(StandIn.onServer(() -> occasion.gotoMoment(1)));
        // Stepping past the last moment completes the occasion, and because it repeats, moment 0
        // starts again.
        assertTrue(StandIn.onServer(occasion::incrementMoment));
        // Starting over starts the first moment again.
        assertEquals(List.of("start 1", "end 1", "start 2", "end 2", "complete", "start 1"), seen);
        assertEquals(0, occasion.currentMomentOrdinal());
        long tick = occasion.currentTick();
        // The tick counter must keep advancing after the restart, which shows the occasion is
        // still running.
        assertTrue(StandIn.eventually(() -> occasion.currentTick() > tick + 2));
        assertTrue(OccasionManager.getFor(occasion.uuid()).isPresent());
        // It is removed by hand, since after starting over it is still held by the manager.
        OccasionManager.remove(occasion);
    }

    @Test
    void membersAreAddedOnceAndLeaveToTheirOwnRecoveryPosition() throws Exception {
        StandIn.start();
        ServerPlayer occ1 = StandIn.login("Occ1");
        ServerPlayer occ2 = StandIn.login("Occ2");
        LevelPosition own = at("minecraft:the_end", 0.5, 80, 0.5, 5f, 45f);
        LevelPosition shared = at("minecraft:overworld", 2.5, 64, 2.5, 0f, 0f);
        Occasion occasion = StandIn.onServer(() -> Occasion.builder().recoveryPosition(shared).newMoment().build().build());
        // The same player twice and something that names no player count as nothing new.
        assertEquals(2, (int) StandIn.onServer(() -> occasion.addMembers(occ1, occ1.m_20148_(), 42, occ2)));
        StandIn.onServer(() -> {
            // Setting occ1's own recovery position before removing occ1 makes the removal send
            // occ1 there instead of to the shared one.
            occasion.setSpecificRecoveryPosition(PlayerReference.get(occ1), own);
            return occasion.removeMember(PlayerReference.get(occ1));
        });
        assertFalse(occasion.isMember(occ1));
        assertTrue(occasion.isMember(occ2));
        // OccasionManager no longer counts the removed player as in an occasion, but still counts
        // the remaining member.
        assertEquals(List.of(false, true), List.of(OccasionManager.isIn(PlayerReference.get(occ1)), OccasionManager.isIn(PlayerReference.get(occ2))));
        assertAt(own, occ1);
        StandIn.onServer(() -> { occasion.complete(); return null; });
        // Completing sends the remaining member, occ2, to the shared recovery position.
        assertAt(shared, occ2);
    }

    @Test
    void anOccasionsPlayerEventHandlersHearOnlyItsMembersOnce() throws Exception {
        ServerPlayer occ4 = StandIn.login("Occ4");
        ServerPlayer occ2 = StandIn.login("Occ2");
        List<String> heard = new CopyOnWriteArrayList<>();
        Occasion occasion = StandIn.onServer(() -> Occasion.builder()
                .eventHandler(PlayerEvent.PlayerLoggedInEvent.class, (event, o) -> heard.add("in " + event.getEntity().m_7755_().getString()))
                .eventHandler(PlayerEvent.PlayerLoggedOutEvent.class, (event, o) -> heard.add("out " + event.getEntity().m_7755_().getString()))
                .eventHandler(BlockEvent.BreakEvent.class, (event, o) -> heard.add("break " + event.getPlayer().m_7755_().getString()))
                .newMoment().timeout(60_000).build().build());
        StandIn.onServer(() -> occasion.addMembers(occ4));
        BlockPos pos = new BlockPos(300, 70, 300);
        // Both players remove a block that is first set at the same spot, but only Occ4 is a
        // member, so only Occ4's break may be heard.
        for (ServerPlayer player : List.of(occ2, occ4)) StandIn.onServer(() -> {
            player.m_284548_().m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
            BlockUtils.removeBlock(player, pos);
        });
        // Both players log out and back in, giving each handler one event to skip for Occ2 and one
        // to hear for Occ4.
        for (String name : List.of("Occ2", "Occ4")) {
            StandIn.type("logout " + name, name + " left the game");
            StandIn.login(name);
        }
        assertTrue(StandIn.eventually(() -> heard.size() >= 3));
        // Waiting for three entries and then comparing the exact list proves that nothing was
        // heard for Occ2 and that nothing was heard twice.
        assertEquals(List.of("break Occ4", "out Occ4", "in Occ4"), heard);
        // Completing here ends the occasion this test built.
        StandIn.onServer(() -> { occasion.complete(); return null; });
    }
}
