/*
 * Checks placeholder replacement through AtlantisPlaceholderProxy from end to end. A static
 * listener on Atlantis.EVENT_BUS cancels SetPlaceholderProviderEvent while refuse is set, so a
 * test can make bootstrap end with no provider. The Ext record answers one key for a Player and a
 * fixed word for a UUID. One test follows a replaced message and a page title into the server log
 * through Main.mark and Main.awaitLine. The other calls replace directly, then bootstraps once
 * refused and once allowed.
 */
package de.norrerex.atlantis.util.placeholder;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.meta.SetPlaceholderProviderEvent;
import de.norrerex.atlantis.ui.api.AtlantisPage;
import de.norrerex.atlantis.ui.api.AtlantisUI;
import de.norrerex.atlantis.util.text.MessageUtils;
import de.norrerex.atlantis.util.text.Text;
import de.norrerex.atlantis.util.text.TextUtils;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** Placeholders registered through AtlantisPlaceholderProxy, replaced by the placeholder API stand-in. */
class PlaceholderTest {
    /** While set, the next provider change is cancelled. */
    private static volatile boolean refuse;

    static {
        // Registered once for the whole class, on a bus the rest of the run also uses, so refuse
        // must be cleared after each use.
        Atlantis.EVENT_BUS.addListener(EventPriority.NORMAL, false, SetPlaceholderProviderEvent.class, event -> {
            if (refuse) event.setCanceled(true);
        });
    }

    /** Answers %registry_key% for a player, and for a bare UUID with "someone". */
    private record Ext(String key, Function<Player, String> value) implements AtlantisPlaceholderExtension<Player> {
        public String name() { return this.key; }
        public int priority() { return 0; }
        public List<String> description() { return List.of(); }
        public List<String> examples() { return List.of(); }
        public boolean matches(Player player, String text) { return text.equals(this.key); }
        public String parse(Player player, String text) { return this.value.apply(player); }
        /**
         * Only a UUID subject goes this way, and any other subject that is not a Player never
         * matches. parseObject's fixed answer is what the UUID half of the second test's first
         * assertion expects.
         */
        public boolean matchesObject(Object o, String text) { return o instanceof UUID && text.equals(this.key); }
        public String parseObject(Object o, String text) { return "someone"; }
    }

    @Test
    void aRegisteredPlaceholderIsReplacedForAPlayer() {
        ServerPlayer player = StandIn.login("Pix1");
        AtlantisPlaceholderProxy.register("pix", "Pix", new Ext("name", p -> p.m_36316_().getName()), Player.class);
        int mark = Main.mark();
        // The expected line shows &a turned into §a and %pix_name% into the login name, Pix1.
        MessageUtils.send(TextUtils.asComponentWithPlaceholders(player, "&aHello %pix_name%!"), player);
        assertNotNull(Main.awaitLine(mark, "[Pix1] §aHello Pix1!"::equals, StandIn.TIMEOUT));

        // A page title is filled in for the player too, as its buttons are.
        AtlantisUI.open(player, AtlantisPage.builder().setDisplayName("%pix_name%'s Page").build());
        assertNotNull(Main.awaitLine(mark, line -> line.startsWith("[Pix1] opened screen") && line.endsWith("\"Pix1's Page\""), StandIn.TIMEOUT));
        StandIn.type("close Pix1", "[Pix1] closed screen");
    }

    @Test
    void uuidSubjectsAndARefusedProvider() {
        ServerPlayer player = StandIn.login("Pix2");
        AtlantisPlaceholderProxy.register("txt", "Txt", new Ext("who", p -> p.m_36316_().getName()), Player.class);
        // One key, two subjects: the player yields its name, Pix2, and its UUID yields someone,
        // which joins to Pix2 / someone.
        assertEquals("Pix2 / someone", AtlantisPlaceholderProxy.replace(player, Text.of("%txt_who% / ")).append(
                AtlantisPlaceholderProxy.replace(player.m_20148_(), Text.of("%txt_who%"))).get());

        // A cancelled provider change leaves no provider: text stays, registrations are lost.
        refuse = true;
        try {
            AtlantisPlaceholderProxy.bootstrap();
            assertEquals("%txt_who%", AtlantisPlaceholderProxy.replace(player, Text.of("%txt_who%")).get());
            AtlantisPlaceholderProxy.register("txt", "Txt", new Ext("lost", p -> "found"), Player.class);
        } finally {
            // Cleared before the second bootstrap so the listener lets it install a provider
            // again. The final assertion then shows that who, registered before the refusal,
            // answers again, while lost, registered during it, stays as written.
            refuse = false;
            AtlantisPlaceholderProxy.bootstrap();
        }
        assertEquals("Pix2 %txt_lost%", AtlantisPlaceholderProxy.replace(player, Text.of("%txt_who% %txt_lost%")).get());
    }
}
