package de.norrerex.atlantis;

import de.norrerex.atlantis.trident.Trident;

import java.util.function.Predicate;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The one stand-in server of the test JVM, with Atlantis loaded as Forge would load it. */
public final class StandIn {
    public static final long TIMEOUT = 10_000;

    private StandIn() {}

    public static MinecraftServer start() {
        return Main.start();
    }

    /** Starts the server and waits for Trident's start-up scan (30 s after setup). */
    public static MinecraftServer ready() throws InterruptedException {
        MinecraftServer server = start();
        for (int i = 0; i < 600 && !Trident.isReady(); i++) Thread.sleep(100);
        assertTrue(Trident.isReady(), "Trident did not get ready");
        return server;
    }

    /** Types a console line and returns the first line shown after it that matches. */
    public static String type(String line, Predicate<String> expected) {
        int mark = Main.mark();
        Main.console(line);
        String shown = Main.awaitLine(mark, expected, TIMEOUT);
        assertNotNull(shown, "Nothing matching was shown after: " + line);
        return shown;
    }

    /** Types a console line and expects a line shown after it that contains the text. */
    public static String type(String line, String contains) {
        return type(line, shown -> shown.contains(contains));
    }

    /** Logs a player in unless already online. */
    public static void login(String name) {
        if (Main.server().m_6846_().m_11255_(name) == null) type("login " + name, name + " joined the game");
    }
}
