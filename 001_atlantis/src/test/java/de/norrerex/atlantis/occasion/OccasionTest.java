package de.norrerex.atlantis.occasion;

import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.level.LazyLevel;
import de.norrerex.atlantis.util.level.LevelPosition;
import de.norrerex.atlantis.util.level.Position;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Occasions as another mod builds and runs them, on the server thread. */
class OccasionTest {
    static LevelPosition at(String level, double x, double y, double z, float xRot, float yRot) {
        return new LevelPosition(LazyLevel.of(level), new Position(x, y, z, xRot, yRot));
    }

    /** The player stands at the position, in its level, facing its pitch and yaw. */
    static void assertAt(LevelPosition expected, ServerPlayer player) {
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
        Occasion occasion = StandIn.onServer(() -> Occasion.builder().single().recoveryPosition(recovery).onComplete(o -> seen.add("complete"))
                .newMoment().startPosition(start).onStart(m -> seen.add("start 1")).onEnd(m -> seen.add("end 1")).onTick((tick, m) -> ticks.set(tick)).build()
                .newMoment().onStart(m -> seen.add("start 2")).onEnd(m -> seen.add("end 2")).build().build());
        assertEquals(2, (int) StandIn.onServer(() -> occasion.addMembers(occ1, occ2)));
        StandIn.onServer(() -> { occasion.teleportAllToStart(); return null; });
        assertEquals(List.of("start 1"), seen);
        assertAt(start, occ1);
        assertTrue(StandIn.eventually(() -> ticks.get() >= 3));

        assertFalse(StandIn.onServer(occasion::incrementMoment));
        assertEquals(List.of("start 1", "end 1", "start 2"), seen);
        assertTrue(StandIn.onServer(occasion::incrementMoment));
        assertEquals(List.of("start 1", "end 1", "start 2", "end 2", "complete"), seen);
        // Completing sends every member to the recovery position; a single occasion is then dropped.
        assertEquals(0, occasion.memberCount());
        assertAt(recovery, occ2);
        assertTrue(StandIn.eventually(() -> OccasionManager.getFor(occasion.uuid()).isEmpty()));
    }

    @Test
    void aMemberRemovedWhileAwayIsTakenToTheRecoveryPositionAtLogin() throws Exception {
        StandIn.start();
        ServerPlayer occ3 = StandIn.login("Occ3");
        String uuid = occ3.m_20148_().toString();
        LevelPosition recovery = at("t4:startup", 4.5, 66, -3.5, 15f, -45f);
        Occasion occasion = StandIn.onServer(() -> Occasion.builder().recoveryPosition(recovery).newMoment().timeout(0).build().build());
        StandIn.onServer(() -> occasion.addMembers(occ3));
        StandIn.type("logout Occ3", "Occ3 left the game");
        assertTrue(StandIn.eventually(() -> occasion.memberCount() == 0));
        Path file = Path.of("config/atlantis/occasions.json");
        assertTrue(StandIn.eventually(() -> Files.readString(file).contains(uuid)));

        assertAt(recovery, StandIn.login("Occ3"));
        assertTrue(StandIn.eventually(() -> !Files.readString(file).contains(uuid)));
        StandIn.onServer(() -> { occasion.complete(); return null; });
    }

    @Test
    void aRepeatingOccasionStartsOverAndKeepsRunning() throws Exception {
        StandIn.start();
        List<String> seen = new CopyOnWriteArrayList<>();
        Occasion occasion = StandIn.onServer(() -> Occasion.builder().repeats().onComplete(o -> seen.add("complete"))
                .newMoment().onEnd(m -> seen.add("end 1")).build()
                .newMoment().onStart(m -> seen.add("start 2")).onEnd(m -> seen.add("end 2")).build().build());
        // Out of range nothing runs; a jump ends the current moment and starts the target.
        assertFalse(StandIn.onServer(() -> occasion.gotoMoment(2)));
        assertTrue(StandIn.onServer(() -> occasion.gotoMoment(1)));
        assertTrue(StandIn.onServer(occasion::incrementMoment));
        assertEquals(List.of("end 1", "start 2", "end 2", "complete"), seen);
        assertEquals(0, occasion.currentMomentOrdinal());
        long tick = occasion.currentTick();
        assertTrue(StandIn.eventually(() -> occasion.currentTick() > tick + 2));
        assertTrue(OccasionManager.getFor(occasion.uuid()).isPresent());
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
            occasion.setSpecificRecoveryPosition(PlayerReference.get(occ1), own);
            return occasion.removeMember(PlayerReference.get(occ1));
        });
        assertFalse(occasion.isMember(occ1));
        assertTrue(occasion.isMember(occ2));
        assertAt(own, occ1);
        StandIn.onServer(() -> { occasion.complete(); return null; });
        assertAt(shared, occ2);
    }

    @Test
    void anOccasionsPlayerEventHandlersHearOnlyItsMembers() throws Exception {
        ServerPlayer occ1 = StandIn.login("Occ1");
        ServerPlayer occ2 = StandIn.login("Occ2");
        List<String> heard = new CopyOnWriteArrayList<>();
        Occasion occasion = StandIn.onServer(() -> Occasion.builder()
                .eventHandler(PlayerEvent.PlayerLoggedInEvent.class, (event, o) -> heard.add(event.getEntity().m_7755_().getString()))
                .newMoment().build().build());
        StandIn.onServer(() -> occasion.addMembers(occ1));
        StandIn.onServer(() -> {
            occasion.handleEvent(new PlayerEvent.PlayerLoggedInEvent(occ1));
            occasion.handleEvent(new PlayerEvent.PlayerLoggedInEvent(occ2));
        });
        assertEquals(List.of("Occ1"), heard);
        StandIn.onServer(() -> { occasion.complete(); return null; });
    }
}
