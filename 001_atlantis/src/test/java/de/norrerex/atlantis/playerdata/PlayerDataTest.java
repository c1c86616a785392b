package de.norrerex.atlantis.playerdata;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.file.AtlantisData;
import de.norrerex.atlantis.file.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Atlantis' own player data: made on join, saved on leave, names cached and re-indexed on a change. */
class PlayerDataTest {
    static final UUID DATA1 = Main.offlineUUID("Data1");

    @Test
    void aJoiningPlayerGetsDataThatIsSavedOnLeaveAndANameCacheEntry() throws Exception {
        StandIn.start();
        StandIn.login("Data1");
        assertEquals(DATA1, UUIDNameCache.get("Data1"));
        PlayerData data = AtlantisData.getPlayer("Data1").get(5, TimeUnit.SECONDS);
        assertEquals(DATA1, data.getUUID());
        assertTrue(data.getLastLogin() > 0);

        File file = new File("config/atlantis/players/" + DATA1 + ".json");
        StandIn.type("logout Data1", "Data1 left the game");
        for (int i = 0; i < 50 && !(file.isFile() && Files.readString(file.toPath()).contains("\"Data1\"")); i++) Thread.sleep(100);
        assertTrue(Files.readString(file.toPath()).contains("\"name\": \"Data1\""));
        assertTrue(Files.readString(new File("config/atlantis/uuids.json").toPath()).contains("\"Data1\": \"" + DATA1 + "\""));
    }

    @Test
    void aNameChangeMovesTheNameIndexAndTheCache() throws Exception {
        StandIn.start();
        StandIn.login("Data1");
        Config<PlayerData> config = Atlantis.CONFIG.getConfig(PlayerData.class);
        PlayerData data = AtlantisData.getPlayer(DATA1).get(5, TimeUnit.SECONDS);
        data.setNameAndUpdate("Data1Renamed");
        try {
            assertSame(data, config.get("Data1Renamed"));
            assertNull(config.get("Data1"));
            assertEquals(DATA1, UUIDNameCache.get("Data1Renamed"));
            assertSame(data, AtlantisData.getPlayer("Data1Renamed").get(5, TimeUnit.SECONDS));
        } finally {
            // As on the next join: the live name is taken back.
            AtlantisData.getPlayer(Main.server().m_6846_().m_11255_("Data1")).get(5, TimeUnit.SECONDS);
        }
        assertSame(data, config.get("Data1"));
    }

    @Test
    void storedDataOfAPlayerNotSeenYetFeedsTheNameCache() throws Exception {
        StandIn.start();
        UUID uuid = UUID.randomUUID();
        Path file = Path.of("config/atlantis/players/" + uuid + ".json");
        Files.writeString(file, "{\"uuid\": \"" + uuid + "\", \"name\": \"Slip2\"}");
        try {
            assertEquals("Slip2", AtlantisData.getPlayer(uuid).get(5, TimeUnit.SECONDS).getName());
            assertEquals(uuid, UUIDNameCache.get("Slip2"));
        } finally {
            Files.delete(file);
        }
    }
}
