/*
 * Exercises the config layer end to end on the running test server. It covers Atlantis' settings
 * file and its defaults, TestMod's configs found by the scan, reads with defaults and bad files
 * set aside, number lists, flatfile data, the per-config task queue, leaderboards and the PostAll
 * event. Writes happen on Atlantis' pool, so tests wait on returned futures or poll files with
 * await instead of checking at once. All tests share the config folder and TestMod's registered
 * data.
 */
package de.norrerex.atlantis.file;

import com.google.gson.Gson;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.file.TestMod.Note;
import de.norrerex.atlantis.file.TestMod.Storages;
import de.norrerex.atlantis.file.auto.LoadOrder;
import de.norrerex.atlantis.file.storage.Flatfile;
import de.norrerex.atlantis.file.typeadapters.NumberListTypeAdapter;
import de.norrerex.atlantis.meta.LeaderboardEvent;
import de.norrerex.atlantis.util.config.Leaderboard;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Atlantis' own settings file, another mod's configs found by the scan, flatfile data and leaderboards. */
class ConfigFileTest {
    /**
     * Looks up TestMod's configs by mod id; the tests read from and put into them through this.
     */
    static final AtlantisConfigProxy.Impl TEST = AtlantisConfigProxy.of(TestMod.ID);

    /**
     * Polls up to 100 times at 100 ms, about 10 s, then fails with the given message if done is
     * still false.
     */
    static void await(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(done.getAsBoolean(), what);
    }

    @Test
    void atlantisSettingsAreWrittenWithDefaultsAndReadBack() throws Exception {
        StandIn.start();
        String aon = Files.readString(Path.of("config/atlantis/atlantis.aon"));
        assertTrue(aon.startsWith("### Atlantis global settings"), aon);
        // The written file shows each default in a comment above its value.
        assertTrue(aon.contains("# Default: 60\nasyncSaveDelaySeconds: 60\n"), aon);
        // Read back through the program's own AON reader and Gson, as a restart would.
        Config<Settings> config = Atlantis.CONFIG.getConfig(Settings.class);
        // uncomment turns the AON text back into a form that the config's own Gson, with its
        // adapters, can read.
        Settings read = config.getGson().fromJson(AonCommenter.uncomment(config, aon, Settings.class), Settings.class);
        assertEquals(60, read.getAsyncSaveDelaySeconds());
        assertEquals(16, read.getPinnedDecorations().size());
        // The default names the driver class under Atlantis' shaded package.
        assertEquals("de.norrerex.atlantis.shade.com.mysql.cj.jdbc.Driver", read.getHikariProperties().get("driverClassName"));
        assertEquals("pixelmon:poke_ball {PokeBallID:dive_ball}", read.getParsedItemStack("dive_ball"));
    }

    @Test
    void anotherModsConfigsAreFoundAndRegistered() throws Exception {
        StandIn.start();
        // The config is already loaded at start, with answer at its value of 42, without any read
        // here.
        assertEquals(42, TEST.get(Storages.class).answer);
        assertEquals(TestMod.ID, AtlantisConfig.getModForClass(Note.class));
        // Note is a data config, a folder of entries rather than one file, and its folder must
        // exist on disk.
        assertTrue(TEST.getConfig(Note.class).isData());
        assertTrue(new File("config/atlantistest/notes").isDirectory());
        // The file is written on the pool, so it may appear some time after start.
        await("storages.aon written", () -> new File("config/atlantistest/storages.aon").isFile());
        String aon = Files.readString(Path.of("config/atlantistest/storages.aon"));
        assertTrue(aon.contains("# The answer.\nanswer: 42\n"), aon);
        assertTrue(Storages.settingsReadAtRegistration, "atlantis.aon was read after this mod registered");
        // The date, decimal and zone formats are written as their pattern strings, separated by
        // blank lines.
        assertTrue(aon.contains("date: \"dd.MM.yyyy\"\n\ndecimal: \"#0\"\n\nzone: \"Europe/Berlin\""), aon);
        assertTrue(TEST.getConfig(Storages.class).read().get(5, TimeUnit.SECONDS));
        Storages read = TEST.get(Storages.class);
        // The day-first dotted date pattern and "#0", which prints 12 with no decimals, together
        // give the expected string.
        assertEquals("01.05.2024 12", read.date.format(LocalDate.of(2024, 5, 1)) + " " + read.decimal.format(12));
        assertEquals(ZoneId.of("Europe/Berlin"), read.zone.zone());
    }

    @Test
    void aMissingValueFallsBackToItsDefaultAndABadFileIsSetAside() throws Exception {
        StandIn.start();
        Config<Storages> config = TEST.getConfig(Storages.class);
        File file = new File("config/atlantistest/storages.aon"), invalid = new File(file.getPath() + ".invalid");
        // Removes an .invalid file left by an earlier run, so the check below sees this run's
        // file.
        invalid.delete();
        // A file that sets only answer: the other fields must fall back to their defaults, not to
        // null.
        Files.writeString(file.toPath(), "# edited\nanswer: 7\n");
        assertTrue(config.read().get(5, TimeUnit.SECONDS));
        assertEquals(7, TEST.get(Storages.class).answer);
        assertEquals("hello", TEST.get(Storages.class).greeting);
        assertNotNull(TEST.get(Storages.class).database);

        // An unclosed bracket: the read reports false, an .invalid file appears, and the loaded
        // value stays at 7.
        Files.writeString(file.toPath(), "answer: [7\n");
        assertFalse(config.read().get(5, TimeUnit.SECONDS));
        assertTrue(invalid.isFile());
        assertEquals(7, TEST.get(Storages.class).answer);
        // Setting 42 back tests write() and restores the value that the registration test expects.
        TEST.get(Storages.class).answer = 42;
        assertTrue(config.write().get(5, TimeUnit.SECONDS));
        assertTrue(Files.readString(file.toPath()).contains("answer: 42"));
    }

    @Test
    void aCompactNumberListIsWrittenBackAsRanges() {
        StandIn.start();
        Gson gson = TEST.getConfig(Storages.class).getGson();
        Type type = NumberListTypeAdapter.INTEGER.getType();
        // Reading "1,2,3,5,6,7,10" and writing it again joins consecutive runs: 1,2,3 becomes 1-3,
        // 5,6,7 becomes 5-7, and the lone 10 stays.
        assertEquals("\"1-3,5-7,10\"", gson.toJson(gson.fromJson("\"1,2,3,5,6,7,10\"", type), type));
    }

    @Test
    void flatfileDataIsSavedReadBackAndBadFilesAreMarked() throws Exception {
        StandIn.start();
        Config<Note> config = TEST.getConfig(Note.class);
        Note note = new Note().with("alpha", 3);
        // Each entry lives in its own file, named after its UUID.
        File file = new File("config/atlantistest/notes/" + note.getUUID() + ".json"), junk = new File("config/atlantistest/notes/junk.json");
        // A file left by an earlier run would pass for the one this save writes.
        Files.deleteIfExists(file.toPath());
        // put adds the entry to the config, and save then writes only this entry, on the pool.
        TEST.put(note);
        note.save();
        await("note written", () -> file.isFile() && file.length() > 0);
        // The junk file is created after the save, so only the read below meets it.
        Files.writeString(junk.toPath(), "{ not json");

        // invalidate drops the cached entry, so a lookup by name gives null until the folder is
        // read again.
        config.invalidate(note);
        assertNull(config.get("alpha"));
        assertTrue(config.read().get(5, TimeUnit.SECONDS));
        Note read = config.get("alpha");
        // The read builds a new object from the file instead of returning the instance that was
        // put.
        assertNotSame(note, read);
        assertEquals(3, read.score);
        // After the read, the same entry is found both by UUID and by name.
        assertEquals(read, config.get(note.getUUID()).get());
        // An unreadable entry file ends up renamed with .invalid instead of staying in the folder.
        await("junk set aside", () -> !junk.exists() && new File(junk.getPath() + ".invalid").isFile());
    }

    @Test
    void aTaskQueuedWhileTheQueueRunsStillRuns() throws Exception {
        StandIn.start();
        Config<Note> config = TEST.getConfig(Note.class);
        CompletableFuture<Void> second = new CompletableFuture<>();
        // A count above zero marks the config busy, as the comment below describes for a read, so
        // this task waits in the queue.
        config.getProcessCount().incrementAndGet();
        config.runTask(() -> {
            // Busy again while the queue runs (as a read makes it); another thread then queues a task.
            config.getProcessCount().incrementAndGet();
            // join blocks until the other thread has queued its task, so that task is queued while
            // this one is still running.
            CompletableFuture.runAsync(() -> config.runTask(() -> second.complete(null))).join();
            config.getProcessCount().decrementAndGet();
        });
        // Once the count is back at zero the queue runs; second completing shows that the task
        // queued mid-run was not lost.
        config.getProcessCount().decrementAndGet();
        second.get(5, TimeUnit.SECONDS);
    }

    @Test
    void aLeaderboardRanksDataAndFetchesItInOrder() throws Exception {
        StandIn.start();
        // Ranks TestMod's Note entries by getScore as Integer; with true, the highest comes first,
        // as the expected list shows.
        Leaderboard<Note, Integer> board = Leaderboard.create(TestMod.ID, Note.class, "getScore", Integer.class, true);
        for (Note note : List.<Note>of(new Note().with("low", 1), new Note().with("high", 9), new Note().with("mid", 5))) {
            // Each entry is put into the config before it is ranked.
            TEST.put(note);
            assertTrue(board.update(note));
        }
        // The recalculation must finish before the order is read.
        board.recalculate(false).get(5, TimeUnit.SECONDS);
        assertEquals(List.of("high", "mid", "low"), board.getAll().get(10, TimeUnit.SECONDS).stream().map(Note::getName).toList());
        // Ranks count from 1: of high 9, mid 5 and low 1, rank 2 is mid.
        assertEquals("mid", board.get(2).get(10, TimeUnit.SECONDS).getName());
    }

    @Test
    void anAonDataFolderKeepsItsFilesAndAnEmptyOneStillWrites() throws Exception {
        StandIn.start();
        // A Note config for a new folder, slip1, with Flatfile storage and the same Gson; as the
        // file name below shows, its entries are written as .aon.
        Config<Note> config = new Config<>(AtlantisConfig.getInstance(TestMod.ID), TestMod.ID, "slip1", TEST.getConfig(Note.class).getGson(),
                new Note(), Note.class, new Flatfile(), false, false, true, LoadOrder.NORMAL);
        config.init("slip1");
        // Writing while the folder has no entries must still succeed.
        assertTrue(config.write().get(5, TimeUnit.SECONDS));
        Note note = new Note().with("Slip1", 1);
        config.put(note);
        assertTrue(config.write(note, true).get(5, TimeUnit.SECONDS));
        File file = new File("config/atlantistest/slip1/" + note.getUUID() + ".aon");
        assertTrue(config.read().get(5, TimeUnit.SECONDS));
        // Gives any work the read left running time to act before the file is checked.
        Thread.sleep(500);
        assertTrue(file.isFile(), "an .aon entry was taken for an orphan");
        assertEquals(1, config.get("Slip1").score);
        // Two writes started back to back must both report success.
        CompletableFuture<Boolean> first = config.write(), second = config.write();
        assertTrue(first.get(5, TimeUnit.SECONDS) && second.get(5, TimeUnit.SECONDS));
    }

    @Test
    void postAllComesAfterTheSlowestLeaderboard() throws Exception {
        StandIn.start();
        // Two leaderboards for slip1 and slip2; done collects, from any thread, each board whose
        // Post event has fired.
        Set<Leaderboard<?, ?>> mine = Set.of(Leaderboard.create("slip1", Note.class, "getScore", Integer.class, true),
                Leaderboard.create("slip2", Note.class, "getScore", Integer.class, true)), done = ConcurrentHashMap.newKeySet();
        AtomicBoolean slowed = new AtomicBoolean();
        CompletableFuture<Set<Leaderboard<?, ?>>> postAll = new CompletableFuture<>();
        Atlantis.EVENT_BUS.addListener(EventPriority.NORMAL, false, LeaderboardEvent.Recalculate.Pre.class, event -> {
            // Parks the first Pre event from either board for half a second, so one board finishes
            // well after the other.
            if (mine.contains(event.getLeaderboard()) && !slowed.getAndSet(true)) LockSupport.parkNanos(500_000_000L);
        });
        Atlantis.EVENT_BUS.addListener(EventPriority.NORMAL, false, LeaderboardEvent.Recalculate.Post.class, event -> {
            if (mine.contains(event.getLeaderboard())) done.add(event.getLeaderboard());
        });
        // Takes a snapshot of done at PostAll time; equality with mine below shows that both Post
        // events came first, including the slow one.
        Atlantis.EVENT_BUS.addListener(EventPriority.NORMAL, false, LeaderboardEvent.Recalculate.PostAll.class, event -> postAll.complete(Set.copyOf(done)));
        Leaderboard.recalculateAll(true);
        assertEquals(mine, postAll.get(5, TimeUnit.SECONDS));
    }
}
