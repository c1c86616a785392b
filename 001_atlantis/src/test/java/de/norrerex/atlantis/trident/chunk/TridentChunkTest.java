/*
 * Checks TridentChunkLoader against Forge's forced-chunk tickets and Atlantis' chunks.json, using
 * the test level t4:startup. A chunk loaded with true is recorded under permanentChunks and
 * survives Forge's reinstatePersistentChunks validation. A chunk loaded without it is recorded
 * under transientChunks and is dropped by that validation in its own level, while chunks of other
 * levels stay. forced reads the level's saved ticket data directly, recorded scans the JSON text,
 * and all loading, unloading and reinstating runs on the server thread through StandIn.onServer.
 */
package de.norrerex.atlantis.trident.chunk;

import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.util.java.UUIDUtils;
import de.norrerex.atlantis.util.level.LazyLevel;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ForcedChunksSavedData;
import net.minecraftforge.common.world.ForgeChunkManager;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Chunks another mod keeps loaded through Atlantis, in the test mod's level t4:startup. */
class TridentChunkTest {
    /**
     * The level the test mod defines before the server builds its levels.
     */
    static final LazyLevel LEVEL = LazyLevel.of("t4:startup");

    static ForcedChunksSavedData data(ServerLevel level) {
        return level.m_8895_().m_164861_(ForcedChunksSavedData.m_293948_(), "chunks");
    }

    /** Whether the level holds Atlantis' ticket of owner "t4" for the chunk. */
    static boolean forced(TridentChunk chunk) {
        // Ticking and non-ticking tickets are kept in separate maps, so the map is chosen by the
        // chunk's ticking flag. The owner UUID comes from UUIDUtils.fromHashCode("t4").
        var tickets = (chunk.isTicking() ? data(chunk.getLevel().getLevel()).forgeTickingChunks : data(chunk.getLevel().getLevel()).forgeChunks)
                .get(new ForgeChunkManager.TicketOwner("atlantis", UUIDUtils.fromHashCode("t4")));
        // No entry for the owner means no ticket; otherwise the chunk must appear in the set under
        // the value of m_45588_.
        return tickets != null && tickets.contains(chunk.getPos().m_45588_());
    }

    /** Whether chunks.json lists the chunk in the set (permanentChunks or transientChunks). */
    static boolean recorded(String set, TridentChunk chunk) throws Exception {
        // Whitespace is stripped so the match does not depend on the file's indentation.
        String json = Files.readString(Path.of("config/atlantis/chunks.json")).replaceAll("\\s", "");
        int start = json.indexOf("\"" + set + "\":[");
        // Cuts from the set's key to the next ], which ends that set's array only while its
        // entries hold no nested arrays.
        String listed = json.substring(start, json.indexOf(']', start));
        // The comma after z keeps a chunk at x 3, z 4 from also matching an entry with z 40.
        return listed.contains("\"level\":\"" + chunk.getLevel() + "\",\"x\":" + chunk.getX() + ",\"z\":" + chunk.getZ() + ",");
    }

    @Test
    void aChunkKeptLoadedIsForcedRecordedAndReinstatedWhileAPassingOneIsDropped() throws Exception {
        StandIn.start();
        TridentChunk kept = new TridentChunk("atlantis", "t4", LEVEL, 3, 4, false);
        TridentChunk passing = new TridentChunk("atlantis", "t4", LEVEL, 5, 6, true);
        StandIn.onServer(() -> {
            // load with true keeps the chunk across validation; the one-argument load does not.
            TridentChunkLoader.load(kept, true);
            TridentChunkLoader.load(passing);
        });
        assertTrue(forced(kept) && forced(passing));
        assertTrue(StandIn.eventually(() -> recorded("permanentChunks", kept) && recorded("transientChunks", passing)));

        // The level loads again (as at the next start) without the kept chunk's ticket: Forge asks Atlantis to validate.
        StandIn.onServer(() -> {
            // With add false this removes the kept chunk's ticket, so the reinstatement has to
            // bring it back from Atlantis' own record.
            ForgeChunkManager.forceChunk(LEVEL.getLevel(), "atlantis", kept.getOwner(), 3, 4, false, false);
            // Reinstating runs Forge's validation for the atlantis tickets, which restores kept
            // and drops passing.
            ForgeChunkManager.reinstatePersistentChunks(LEVEL.getLevel(), data(LEVEL.getLevel()));
        });
        assertTrue(forced(kept));
        assertFalse(forced(passing));
        assertTrue(StandIn.eventually(() -> recorded("permanentChunks", kept) && !recorded("transientChunks", passing)));
        StandIn.onServer(() -> TridentChunkLoader.unload(kept));
    }

    @Test
    void validationKeepsOtherLevelsChunksAndMovingOrUnloadingTakesTicketAndRecordAlong() throws Exception {
        StandIn.start();
        TridentChunk elsewhere = new TridentChunk("atlantis", "t4", LazyLevel.of("minecraft:the_end"), 7, 8, false);
        TridentChunk moved = new TridentChunk("atlantis", "t4", LEVEL, 9, 10, false);
        // A separate object at the same position as moved, used after the move to check that 9, 10
        // is neither forced nor recorded any longer.
        TridentChunk old = new TridentChunk("atlantis", "t4", LEVEL, 9, 10, false);
        StandIn.onServer(() -> {
            TridentChunkLoader.load(elsewhere);
            TridentChunkLoader.load(moved, true);
            // Validation in t4:startup leaves the chunk in minecraft:the_end alone, even though
            // that chunk is transient.
            ForgeChunkManager.reinstatePersistentChunks(LEVEL.getLevel(), data(LEVEL.getLevel()));
            // Changing x on a loaded chunk takes both its ticket and its record along to 11, 10.
            moved.setX(11);
        });
        assertTrue(forced(elsewhere) && forced(moved));
        assertFalse(forced(old));
        assertTrue(StandIn.eventually(() -> recorded("transientChunks", elsewhere) && recorded("permanentChunks", moved) && !recorded("permanentChunks", old)));

        StandIn.onServer(() -> {
            // Unloading removes the ticket and the record of each chunk.
            TridentChunkLoader.unload(moved);
            TridentChunkLoader.unload(elsewhere);
        });
        assertFalse(forced(moved) || forced(elsewhere));
        assertTrue(StandIn.eventually(() -> !recorded("permanentChunks", moved) && !recorded("transientChunks", elsewhere)));
    }
}
