/*
 * Starts a local web API on a free port, registers two known players, and points both Settings
 * addresses at it for the whole class, restoring the old addresses afterwards. Queries return the
 * UUID or null. Player data loaded on join or by UUID gets its skin and name filled from that API
 * in the background.
 */
package de.norrerex.atlantis.comm;

import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.file.AtlantisData;
import de.norrerex.atlantis.playerdata.PlayerData;

import com.mojang.standin.MojangWebAPI;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Name, UUID and skin look-ups against the stand-in Mojang web API, with the settings pointing at it. */
class MojangQueryTest {
    static final UUID DATA2 = UUID.fromString("2a2a2a2a-0000-4000-8000-000000000002"), DATA3 = UUID.fromString("2a2a2a2a-0000-4000-8000-000000000003");
    static MojangWebAPI api;
    static String apiAddress, sessionAddress;

    @BeforeAll
    static void pointTheSettingsAtTheStandIn() throws Exception {
        StandIn.start();
        // Port 0 lets the system pick a free port; getAddress returns the address used below.
        api = MojangWebAPI.start(0);
        api.add("Data2", DATA2, "http://textures.example/data2");
        api.add("Data3", DATA3, "http://textures.example/data3");
        Settings settings = Settings.getSettings();
        apiAddress = settings.getMojangAPIAddress();
        sessionAddress = settings.getMojangSessionServerAddress();
        settings.setMojangAPIAddress(api.getAddress());
        settings.setMojangSessionServerAddress(api.getAddress());
    }

    @AfterAll
    static void pointThemBack() {
        Settings.getSettings().setMojangAPIAddress(apiAddress);
        Settings.getSettings().setMojangSessionServerAddress(sessionAddress);
        api.stop();
    }

    @Test
    void queriesAnswerFromTheWebAPIOrNull() throws Exception {
        assertEquals(DATA2, UUIDQuery.from("Data2").query().get(5, TimeUnit.SECONDS));
        // Unknown names and random UUIDs give no exception here, only a null result.
        assertNull(UUIDQuery.from("NoSuchData").query().get(5, TimeUnit.SECONDS));
        assertNull(SkinQuery.from(UUID.randomUUID()).query().get(5, TimeUnit.SECONDS));
    }

    @Test
    void playerDataFillsItsSkinAndNameFromTheWebAPI() throws Exception {
        StandIn.type("login Data2 " + DATA2, "Data2 joined the game");
        PlayerData joined = AtlantisData.getPlayer(DATA2).get(5, TimeUnit.SECONDS);
        // The skin arrives after login in the background, so this polls up to 50 times at 100 ms,
        // about 5 s.
        for (int i = 0; i < 50 && !joined.getSkin().hasSkin(); i++) Thread.sleep(100);
        assertTrue(joined.getSkin().hasSignature());
        // The skin value is base64 text; once decoded, it must contain the texture address
        // registered for DATA2.
        assertTrue(new String(Base64.getDecoder().decode(joined.getSkin().getSkin()), StandardCharsets.UTF_8).contains("http://textures.example/data2"));

        // Known only to the web API: the name is looked up for the UUID.
        PlayerData unknown = AtlantisData.getPlayer(DATA3).get(5, TimeUnit.SECONDS);
        // The poll ends as soon as the background lookup sets the name, or after about 5 s.
        for (int i = 0; i < 50 && unknown.getName().isEmpty(); i++) Thread.sleep(100);
        assertEquals("Data3", unknown.getName());
    }
}
