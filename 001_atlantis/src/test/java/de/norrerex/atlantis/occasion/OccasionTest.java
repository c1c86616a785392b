package de.norrerex.atlantis.occasion;

import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.level.LazyLevel;
import de.norrerex.atlantis.util.level.LevelPosition;
import de.norrerex.atlantis.util.level.Position;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Occasions as another mod builds and runs them, on the server thread. */
class OccasionTest {
    static <T> T onServer(Supplier<T> task) throws Exception {
        return CompletableFuture.supplyAsync(task, Main.server()::execute).get(10, TimeUnit.SECONDS);
    }

    /** Whether the check holds within 10 s (a file may be caught mid-write). */
    static boolean eventually(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            try {
                if (check.call()) return true;
            } catch (RuntimeException e) {
                // Check again.
            }
        }
        return false;
    }

    static ServerPlayer player(String name) {
        StandIn.login(name);
        return Main.server().m_6846_().m_11255_(name);
    }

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
        ServerPlayer occ1 = player("Occ1");
        ServerPlayer occ2 = player("Occ2");
        List<String> seen = new CopyOnWriteArrayList<>();
        AtomicLong ticks = new AtomicLong();
        LevelPosition start = at("t4:startup", 1.5, 65, 2.5, 30f, 90f);
        LevelPosition recovery = at("minecraft:the_nether", -7.5, 70, 8.5, -10f, 180f);
        Occasion occasion = onServer(() -> Occasion.builder().single().recoveryPosition(recovery).onComplete(o -> seen.add("complete"))
                .newMoment().startPosition(start).onStart(m -> seen.add("start 1")).onEnd(m -> seen.add("end 1")).onTick((tick, m) -> ticks.set(tick)).build()
                .newMoment().onStart(m -> seen.add("start 2")).onEnd(m -> seen.add("end 2")).build().build());
        assertEquals(2, (int) onServer(() -> occasion.addMembers(occ1, occ2)));
        onServer(() -> { occasion.teleportAllToStart(); return null; });
        assertEquals(List.of("start 1"), seen);
        assertAt(start, occ1);
        assertTrue(eventually(() -> ticks.get() >= 3));

        assertFalse(onServer(occasion::incrementMoment));
        assertEquals(List.of("start 1", "end 1", "start 2"), seen);
        assertTrue(onServer(occasion::incrementMoment));
        assertEquals(List.of("start 1", "end 1", "start 2", "end 2", "complete"), seen);
        // Completing sends every member to the recovery position; a single occasion is then dropped.
        assertEquals(0, occasion.memberCount());
        assertAt(recovery, occ2);
        assertTrue(eventually(() -> OccasionManager.getFor(occasion.uuid()).isEmpty()));
    }

    @Test
    void aMemberRemovedWhileAwayIsTakenToTheRecoveryPositionAtLogin() throws Exception {
        StandIn.start();
        ServerPlayer occ3 = player("Occ3");
        String uuid = occ3.m_20148_().toString();
        LevelPosition recovery = at("t4:startup", 4.5, 66, -3.5, 15f, -45f);
        Occasion occasion = onServer(() -> Occasion.builder().recoveryPosition(recovery).newMoment().timeout(0).build().build());
        onServer(() -> occasion.addMembers(occ3));
        StandIn.type("logout Occ3", "Occ3 left the game");
        assertTrue(eventually(() -> occasion.memberCount() == 0));
        Path file = Path.of("config/atlantis/occasions.json");
        assertTrue(eventually(() -> Files.readString(file).contains(uuid)));

        assertAt(recovery, player("Occ3"));
        assertTrue(eventually(() -> !Files.readString(file).contains(uuid)));
        onServer(() -> { occasion.complete(); return null; });
    }

    @Test
    void aRepeatingOccasionStartsOverAndKeepsRunning() throws Exception {
        StandIn.start();
        List<String> seen = new CopyOnWriteArrayList<>();
        Occasion occasion = onServer(() -> Occasion.builder().repeats().onComplete(o -> seen.add("complete"))
                .newMoment().onEnd(m -> seen.add("end 1")).build()
                .newMoment().onStart(m -> seen.add("start 2")).onEnd(m -> seen.add("end 2")).build().build());
        // Out of range nothing runs; a jump ends the current moment and starts the target.
        assertFalse(onServer(() -> occasion.gotoMoment(2)));
        assertTrue(onServer(() -> occasion.gotoMoment(1)));
        assertTrue(onServer(occasion::incrementMoment));
        assertEquals(List.of("end 1", "start 2", "end 2", "complete"), seen);
        assertEquals(0, occasion.currentMomentOrdinal());
        long tick = occasion.currentTick();
        assertTrue(eventually(() -> occasion.currentTick() > tick + 2));
        assertTrue(OccasionManager.getFor(occasion.uuid()).isPresent());
        OccasionManager.remove(occasion);
    }

    @Test
    void membersAreAddedOnceAndLeaveToTheirOwnRecoveryPosition() throws Exception {
        StandIn.start();
        ServerPlayer occ1 = player("Occ1");
        ServerPlayer occ2 = player("Occ2");
        LevelPosition own = at("minecraft:the_end", 0.5, 80, 0.5, 5f, 45f);
        LevelPosition shared = at("minecraft:overworld", 2.5, 64, 2.5, 0f, 0f);
        Occasion occasion = onServer(() -> Occasion.builder().recoveryPosition(shared).newMoment().build().build());
        // The same player twice and something that names no player count as nothing new.
        assertEquals(2, (int) onServer(() -> occasion.addMembers(occ1, occ1.m_20148_(), 42, occ2)));
        onServer(() -> {
            occasion.setSpecificRecoveryPosition(PlayerReference.get(occ1), own);
            return occasion.removeMember(PlayerReference.get(occ1));
        });
        assertFalse(occasion.isMember(occ1));
        assertTrue(occasion.isMember(occ2));
        assertAt(own, occ1);
        onServer(() -> { occasion.complete(); return null; });
        assertAt(shared, occ2);
    }
}
