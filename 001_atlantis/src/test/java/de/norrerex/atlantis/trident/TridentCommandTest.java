/*
 * Drives the /atlantis command tree and Trident's login messages through console lines and checks
 * what the server prints. StandIn.type sends a line and waits for an expected output line or for a
 * line matching a predicate. Main.mark together with since slices off the lines printed after a
 * point, so a test can assert that something was not shown. Three players log in once for the
 * whole class: Cmd1 and Cmd3 as operators and Cmd2 without op. Tests that log one of them out log
 * them back in, and tests that change atlantis.aon restore its original text in a finally block.
 */
package de.norrerex.atlantis.trident;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.command.AtlantisCommand;
import de.norrerex.atlantis.permission.Permissions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The /atlantis command (aliases /trident, /poseidon), its permission node and Trident's login broadcast. */
class TridentCommandTest {
    /**
     * Answer for a bare /atlantis, for a sub-command the sender lacks the node for, for an unknown
     * sub-command and for decorate on a page never opened.
     */
    static final String CREDITS = "By Tidewalker, powered by Atlantis: Atlantis. Click for more information!";
    /**
     * Class name the test page is recorded under, and the key decorate looks it up by.
     */
    static final String TEST_PAGE = "de.norrerex.atlantis.tests.TestPage";
    /**
     * Atlantis' settings file, which the reload tests rewrite and then restore.
     */
    static final Path AON = Path.of("config/atlantis/atlantis.aon");

    @BeforeAll
    static void players() throws InterruptedException {
        StandIn.ready();
        StandIn.login("Cmd1");
        StandIn.login("Cmd2");
        StandIn.login("Cmd3");
        // Only Cmd1 and Cmd3 become operators; Cmd2 stays plain for the permission and broadcast
        // checks.
        StandIn.type("op Cmd1", "Made Cmd1 a server operator");
        StandIn.type("op Cmd3", "Made Cmd3 a server operator");
    }

    static ServerPlayer player(String name) {
        return Main.server().m_6846_().m_11255_(name);
    }

    /**
     * Output lines printed since Main.mark() returned mark, as a subList from that index to the
     * current end.
     */
    static List<String> since(int mark) {
        List<String> lines = Main.output();
        return lines.subList(mark, lines.size());
    }

    /** Writes atlantis.aon, reloads it through the command and waits for the pool to read it. */
    static boolean reload(String aon, boolean publicMessage) throws Exception {
        Files.writeString(AON, aon);
        StandIn.type("/atlantis reload", "Reloaded Atlantis configuration.");
        // Polls up to 50 times, 100 ms apart (about five seconds), until the setting reaches the
        // expected value. The value is returned either way, so the caller's assertion catches a
        // reload that never took effect.
        for (int i = 0; i < 50 && Settings.getSettings().isTridentPublicMessage() != publicMessage; i++) Thread.sleep(100);
        return Settings.getSettings().isTridentPublicMessage();
    }

    static String publicMessage(String aon, boolean on) {
        // Swaps the tridentPublicMessage value in the config text; \w+ matches the current true or
        // false.
        return aon.replaceAll("tridentPublicMessage: \\w+", "tridentPublicMessage: " + on);
    }

    @Test
    void modlistShowsEveryLoadedMod() {
        // Joins display names with "§7, " the same way the modlist reply does, so the whole reply
        // line can be compared.
        String mods = FMLLoader.getLoadingModList().getMods().stream().map(ModInfo::getDisplayName).collect(Collectors.joining("§7, "));
        assertTrue(mods.startsWith("Minecraft§7, Forge§7, ") && mods.contains("Atlantis"), mods);
        StandIn.type("Cmd1: /trident modlist", "[Cmd1] §0[Trident§0]§7 §7Mods: " + mods);
    }

    @Test
    void reloadReadsTheChangedFile() throws Exception {
        String before = Files.readString(AON);
        try {
            // Asserts false once the changed file is read back. The finally block restores the
            // original text, which is expected to have the setting on.
            assertFalse(reload(publicMessage(before, false), false));
        } finally {
            assertTrue(reload(before, true));
        }
    }

    @Test
    void developerJoinIsBroadcastWhileTheSettingIsOn() throws Exception {
        // The predicate line -> true accepts any output, so this logout goes through whether or
        // not the account was online.
        StandIn.type("logout Tidewalker", line -> true);
        // The broadcast shows at Cmd2, a non-operator, so it reaches ordinary players too.
        StandIn.type("login Tidewalker", "[Cmd2] §0[Trident§0]§7 Tidewalker, the developer of Atlantis, has joined!");
        StandIn.type("logout Tidewalker", "Tidewalker left the game");
        String before = Files.readString(AON);
        try {
            reload(publicMessage(before, false), false);
            // Marked after the reload so that only this login's output is searched.
            int mark = Main.mark();
            StandIn.type("login Tidewalker", "Tidewalker joined the game");
            assertTrue(since(mark).stream().noneMatch(line -> line.contains("has joined!")));
        } finally {
            reload(before, true);
            StandIn.type("logout Tidewalker", line -> true);
        }
        // Nobody else is announced.
        int mark = Main.mark();
        StandIn.type("logout Cmd2", "Cmd2 left the game");
        StandIn.type("login Cmd2", "Cmd2 joined the game");
        assertTrue(since(mark).stream().noneMatch(line -> line.contains("has joined!")));
    }

    @Test
    void outdatedModsAreShownToOpsWhenTheyLogIn() {
        StandIn.type("logout Cmd3", "Cmd3 left the game");
        // Cmd3 is an operator and is shown the out-of-date list on login; the test mod is listed
        // as Atlantis Test.
        StandIn.type("login Cmd3", "[Cmd3] §0[Trident§0]§7 §4Out of date mods: Atlantis Test");
        int mark = Main.mark();
        StandIn.type("logout Cmd2", "Cmd2 left the game");
        StandIn.type("login Cmd2", "Cmd2 joined the game");
        // Cmd2 is no operator, so no such line follows its login.
        assertTrue(since(mark).stream().noneMatch(line -> line.contains("Out of date mods")));
    }

    @Test
    void levelinfoDescribesThePlayersLevel() {
        int mark = Main.mark();
        // Waits for the seed line, then searches the lines since the mark for the two dimension
        // lines that come with it.
        StandIn.type("Cmd1: /atlantis levelinfo", "[Cmd1] §7Level Seed: §f" + player("Cmd1").m_284548_().m_7328_());
        List<String> shown = since(mark);
        assertTrue(shown.contains("[Cmd1] §7Dimension Key: §fminecraft:overworld"), shown::toString);
        assertTrue(shown.contains("[Cmd1] §7Dimension Type: §fminecraft:overworld"), shown::toString);
    }

    @Test
    void gotoTeleportsToTheLevel() {
        ServerPlayer player = player("Cmd3");
        // Position before the jump; goto is expected to keep x and z.
        double x = player.m_20185_(), z = player.m_20189_();
        Main.console("Cmd3: /atlantis goto minecraft:the_nether");
        assertEquals("minecraft:the_nether", player("Cmd3").m_284548_().m_46472_().m_135782_().toString());
        assertEquals(x, player("Cmd3").m_20185_());
        assertEquals(z, player("Cmd3").m_20189_());
        // The way back uses the /poseidon alias so the alias is covered as well.
        Main.console("Cmd3: /poseidon goto minecraft:overworld");
        assertEquals("minecraft:overworld", player("Cmd3").m_284548_().m_46472_().m_135782_().toString());
    }

    @Test
    void logpagenamesEchoesOpenedPagesUntilToggledOff() {
        // Each call toggles the setting: the first turns logging on, the second turns it off.
        StandIn.type("Cmd1: /atlantis logpagenames", "[Cmd1] §0[Trident§0]§7 §aNow logging opened page names to chat and console.");
        StandIn.type("Cmd1: /atlantis test", "[Cmd1] §0[Trident§0]§7 §0[§eCopy§0] §0[§6Decorate§0] §7Just opened: §f" + TEST_PAGE);
        StandIn.type("Cmd1: /atlantis logpagenames", "No longer logging opened page names");
        int mark = Main.mark();
        // With logging off the page still opens, as the opened-screen line shows, but no "Just
        // opened" line follows.
        StandIn.type("Cmd1: /atlantis test", line -> line.startsWith("[Cmd1] opened screen"));
        assertTrue(since(mark).stream().noneMatch(line -> line.contains("Just opened")));
        // Closes the page so Cmd1 has no screen open in later tests.
        Main.console("close Cmd1");
    }

    @Test
    void decorateOpensTheEditorForASeenPage() throws InterruptedException {
        StandIn.type("Cmd1: /atlantis test", line -> line.startsWith("[Cmd1] opened screen"));
        // The listener records opened pages on Atlantis' pool.
        for (int i = 0; i < 50 && Trident.LISTENER.getPage(TEST_PAGE) == null; i++) Thread.sleep(100);
        // Once the listener has recorded the page, decorate opens an editor titled with the page's
        // simple name, TestPage.
        StandIn.type("Cmd1: /atlantis decorate " + TEST_PAGE, line -> line.startsWith("[Cmd1] opened screen") && line.endsWith("\"Editing: TestPage\""));
        Main.console("close Cmd1");
    }

    @Test
    void subCommandsNeedTheAdminNodeButTheCreditsDoNot() {
        // The node is registered with a holder, is held by operator Cmd1 and is not held by Cmd2.
        assertTrue(Permissions.holder(Trident.PERMISSION).isPresent());
        assertTrue(Permissions.test(player("Cmd1"), Trident.PERMISSION));
        assertFalse(Permissions.test(player("Cmd2"), Trident.PERMISSION));

        StandIn.type("Cmd2: /atlantis", "[Cmd2] §0[Trident§0]§7 " + CREDITS);
        int mark = Main.mark();
        // Without the node, mods answers only with the credits: exactly one Cmd2 line and no mod
        // list.
        StandIn.type("Cmd2: /atlantis mods", "[Cmd2] §0[Trident§0]§7 " + CREDITS);
        List<String> shown = since(mark);
        assertEquals(1, shown.stream().filter(line -> line.startsWith("[Cmd2]")).count(), shown::toString);
        assertTrue(shown.stream().noneMatch(line -> line.contains("Mods: ")), shown::toString);
        // From the console, where lines carry no player prefix, the list is shown.
        StandIn.type("/atlantis mods", line -> line.startsWith("§0[Trident§0]§7 §7Mods: "));
        StandIn.type("Cmd1: /atlantis mods", line -> line.startsWith("[Cmd1]") && line.contains("Mods: "));
    }

    @Test
    void aCommandsPermissionLevelAlsoGuardsItsBareName() throws CommandSyntaxException {
        List<String> ran = new CopyOnWriteArrayList<>();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // A throwaway command requiring level 2, registered on a fresh dispatcher, to check that
        // the bare name with no sub-command is guarded too.
        new AtlantisCommand() {
            public String getName() { return "gated"; }
            public int getRequiredPermissionLevel() { return 2; }
            public void execute(CommandContext<CommandSourceStack> context, String... args) { ran.add(String.join(" ", args)); }
        }.register(dispatcher);
        // Cmd2 is no operator, so the dispatcher rejects the bare name with a syntax exception and
        // execute never runs.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("gated", CommandSourceStack.forPlayer(player("Cmd2"))));
        assertEquals(List.of(), ran);
        dispatcher.execute("gated", CommandSourceStack.forPlayer(player("Cmd1")));
        // Without arguments args is empty, and joining it gives an empty string.
        assertEquals(List.of(""), ran);
    }

    @Test
    void badArgumentsAndMissingLevelsAreAnswered() {
        // The console is not in a level, so levelinfo reports that it has none.
        StandIn.type("/atlantis levelinfo", "§0[Trident§0]§7 §cNot in a level!");
        StandIn.type("Cmd1: /atlantis goto nowhere:level", "[Cmd1] §0[Trident§0]§7 §cInvalid level!");
        // An unknown sub-command and decorate on a page never opened both fall back to the
        // credits.
        StandIn.type("Cmd1: /atlantis bogus", "[Cmd1] §0[Trident§0]§7 " + CREDITS);
        StandIn.type("Cmd1: /atlantis decorate no.such.Page", "[Cmd1] §0[Trident§0]§7 " + CREDITS);
    }
}
