/*
 * Checks Atlantis player records and UUIDNameCache as players log in and out of the running
 * server. A login fills the name cache and a PlayerData record that AtlantisData loads, and a
 * logout writes players/<uuid>.json and uuids.json. A login under a new name with a known UUID
 * replaces the old name's mapping. File contents are polled with StandIn.eventually, and
 * AtlantisData's futures are waited on for at most five seconds.
 */
package de.norrerex.atlantis.playerdata;

import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.file.AtlantisData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.Util;
import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Atlantis' own player data: made on join, saved on leave, names cached and moved on a change. */
class PlayerDataTest {
    /**
     * UUID derived from the name alone through Main.offlineUUID; the test asserts it is also the
     * UUID that the Data1 login gets.
     */
    static final UUID DATA1 = Main.offlineUUID("Data1");

    @Test
    void aJoiningPlayerGetsDataThatIsSavedOnLeaveAndANameCacheEntry() throws Exception {
        StandIn.start();
        StandIn.login("Data1");
        assertEquals(DATA1, UUIDNameCache.get("Data1"));
        // getPlayer returns a future. The five-second bound makes a record that never arrives fail
        // the test instead of hanging it.
        PlayerData data = AtlantisData.getPlayer("Data1").get(5, TimeUnit.SECONDS);
        assertEquals(DATA1, data.getUUID());
        assertTrue(data.getLastLogin() > 0);

        File file = new File("config/atlantis/players/" + DATA1 + ".json");
        StandIn.type("logout Data1", "Data1 left the game");
        // Compares the saved JSON text, not a parsed object, so the pretty-printed form with a
        // space after the colon is part of the check.
        assertTrue(StandIn.eventually(() -> Files.readString(file.toPath()).contains("\"name\": \"Data1\"")));
        assertTrue(StandIn.eventually(() -> Files.readString(Path.of("config/atlantis/uuids.json")).contains("\"Data1\": \"" + DATA1 + "\"")));
    }

    @Test
    void aLoginUnderANewNameLeavesTheUUIDOnlyThatName() throws Exception {
        StandIn.start();
        StandIn.login("Data1");
        StandIn.type("logout Data1", "Data1 left the game");
        // Logs in again with the same UUID, given explicitly, under a new name.
        StandIn.type("login Data1Renamed " + DATA1, "Data1Renamed joined the game");
        try {
            assertEquals(DATA1, UUIDNameCache.get("Data1Renamed"));
            assertEquals("Data1Renamed", UUIDNameCache.get(DATA1));
            // The old name no longer maps to this UUID and resolves to Util.f_137441_.
            assertEquals(Util.f_137441_, UUIDNameCache.get("Data1"));
            assertNull(AtlantisData.getPlayer("Data1").get(5, TimeUnit.SECONDS));
            assertEquals("Data1Renamed", AtlantisData.getPlayer("Data1Renamed").get(5, TimeUnit.SECONDS).getName());
            assertTrue(StandIn.eventually(() -> !Files.readString(Path.of("config/atlantis/uuids.json")).contains("\"Data1\"")));
        } finally {
            // Puts Data1 back under its first name so the final check and later tests see the
            // original mapping.
            StandIn.type("logout Data1Renamed", "Data1Renamed left the game");
            StandIn.login("Data1");
        }
        assertEquals("Data1", UUIDNameCache.get(DATA1));
    }

    @Test
    void aNameTakenByAnotherUUIDIsFoundUnderThatUUIDOnly() {
        StandIn.start();
        UUID first = UUID.randomUUID(), second = UUID.randomUUID();
        UUIDNameCache.add("Slip5", first);
        // Adding the same name for a second UUID moves the name over, so the first UUID then
        // resolves to an empty string.
        UUIDNameCache.add("Slip5", second);
        assertEquals("Slip5", UUIDNameCache.get(second));
        assertEquals("", UUIDNameCache.get(first));
    }

    @Test
    void storedDataFeedsTheNameCacheOnlyForAPlayerNotSeenYet() throws Exception {
        StandIn.start();
        UUID uuid = UUID.randomUUID();
        Path file = Path.of("config/atlantis/players/" + uuid + ".json");
        // Writes a record straight to disk for a UUID that never logged in, so the name can only
        // reach the cache from this file.
        Files.writeString(file, "{\"uuid\": \"" + uuid + "\", \"name\": \"Slip2\"}");
        try {
            assertEquals("Slip2", AtlantisData.getPlayer(uuid).get(5, TimeUnit.SECONDS).getName());
            assertEquals(uuid, UUIDNameCache.get("Slip2"));
        } finally {
            Files.delete(file);
        }

        // A stored record that still holds an old name leaves the cache at the name logged in with.
        UUID renamed = UUID.randomUUID();
        Files.writeString(Path.of("config/atlantis/players/" + renamed + ".json"), "{\"uuid\": \"" + renamed + "\", \"name\": \"Slip3\"}");
        // Logs in with that UUID as Slip4 while its stored file still says Slip3.
        StandIn.type("login Slip4 " + renamed, "Slip4 joined the game");
        StandIn.type("logout Slip4", "Slip4 left the game");
        assertEquals("Slip4", UUIDNameCache.get(renamed));
        assertNotEquals(renamed, UUIDNameCache.get("Slip3"));
    }
}
