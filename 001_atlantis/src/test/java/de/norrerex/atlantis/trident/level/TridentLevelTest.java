package de.norrerex.atlantis.trident.level;

import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.util.level.LazyLevel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Trident levels as another mod defines them, before the server starts (TestModLevels) and while it runs. */
class TridentLevelTest {
    /** Whether the file shows the text within 10 s (configs are written on Atlantis' pool). */
    static boolean fileShows(String file, String text) throws Exception {
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            if (Files.exists(Path.of(file)) && Files.readString(Path.of(file)).contains(text)) return true;
        }
        return false;
    }

    /** Lvl1 goes to the level and is told what levelinfo shows there. */
    static String gotoAndDescribe(String key) throws InterruptedException {
        StandIn.ready();
        StandIn.login("Lvl1");
        StandIn.type("op Lvl1", "Made Lvl1");
        Main.console("Lvl1: /atlantis goto " + key);
        int mark = Main.mark();
        StandIn.type("Lvl1: /atlantis levelinfo", "[Lvl1] §7Level Seed: ");
        Main.console("Lvl1: /atlantis goto minecraft:overworld");
        return String.join("\n", Main.output().subList(mark, Main.output().size())).replace("[Lvl1] ", "");
    }

    @Test
    void aLevelAModDefinesBeforeStartIsBuiltByTheServer() throws Exception {
        String shown = gotoAndDescribe("t4:startup");
        assertTrue(shown.contains("Dimension Key: §ft4:startup\n§7Chunk Generator: §fTridentChunkGenerator\n§7Dimension Type: §ft4:startup"), shown);
        assertTrue(fileShows("config/atlantis/levels.json", "\"chunkGenerator\": \"t4:flat\""));
    }

    @Test
    void aLevelMadeAtRuntimeIsBuiltRecordedAndReachable() throws Exception {
        StandIn.start();
        String key = "t4:made" + System.nanoTime();
        try {
            StandIn.onServer(() -> TridentLevel.builder("t4", key.substring(3)).chunkGenerator(TridentLevelRegistry.VOID_STRUCTURE_GRID_CHUNK_GENERATOR, "8", "minecraft:village_plains")
                    .structureSettings(TridentLevelRegistry.NO_STRUCTURES_STRUCTURE_SETTINGS)
                    .dimensionType(TridentLevelRegistry.OVERWORLD_DIMENSION_TYPE).build());
            assertTrue(fileShows("config/atlantis/levels.json", "\"" + key + "\": {"));
            String shown = gotoAndDescribe(key);
            assertTrue(shown.contains("Dimension Key: §f" + key + "\n§7Chunk Generator: §fVoidStructureGridChunkGenerator\n§7Dimension Type: §fminecraft:overworld"), shown);
            // It is ticked, and its time goes on.
            long time = LazyLevel.of(key).getLevel().m_46467_();
            assertTrue(StandIn.eventually(() -> LazyLevel.of(key).getLevel().m_46467_() > time + 2));
        } finally {
            TridentLevels.instance().getLevels().remove(key);
            TridentLevels.instance().save();
        }
    }

    @Test
    void aLevelThatDoesNotResolveIsReportedInOrderAndNotBuilt() throws Exception {
        StandIn.start();
        TridentLevel level = TridentLevel.builder("t4", "broken").dimensionType("t4:missing").build(false);
        // Unknown keys resolve to nothing; the generator is named first although all three are missing.
        assertTrue(level.getChunkGenerator().isEmpty());
        assertEquals("Invalid property: ChunkGenerator unknown:unknown (t4:broken)",
                assertThrows(InvalidTridentLevelException.class, () -> level.initialize(Main.server())).getMessage());
        TridentLevel typeless = TridentLevel.builder("t4", "typeless").chunkGenerator(TridentLevelRegistry.SUPERFLAT_CHUNK_GENERATOR)
                .structureSettings(TridentLevelRegistry.NO_STRUCTURES_STRUCTURE_SETTINGS).dimensionType("t4:missing").build(false);
        assertEquals("Invalid property: DimensionType t4:missing (t4:typeless)",
                assertThrows(InvalidTridentLevelException.class, () -> typeless.initialize(Main.server())).getMessage());
        // A factory that fails on its arguments is reported as a construction error.
        assertEquals("Construction error: ChunkGenerator atlantis:structure_grid",
                assertThrows(InvalidTridentLevelException.class, () -> TridentLevelRegistry.getChunkGenerator(
                        TridentLevelRegistry.VOID_STRUCTURE_GRID_CHUNK_GENERATOR, level, "four")).getMessage());

        // Added while the server runs, an unresolvable level is logged and skipped.
        try {
            StandIn.onServer(() -> TridentLevels.instance().addLevel(typeless));
            assertNull(LazyLevel.of("t4:typeless").getLevel());
        } finally {
            TridentLevels.instance().getLevels().remove("t4:typeless");
            TridentLevels.instance().save();
        }
    }

    /** A LazyLevel made from "" (its key left null) still prints, hashes and compares. */
    @Test
    void anEmptyLazyLevelCanBeKeptInASet() {
        assertEquals(1, new HashSet<>(List.of(LazyLevel.of(""), LazyLevel.of(""))).size());
    }
}
