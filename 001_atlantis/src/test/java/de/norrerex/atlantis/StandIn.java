package de.norrerex.atlantis;

import de.norrerex.atlantis.trident.Trident;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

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

    /** Logs a player in unless already online, and returns the player. */
    public static ServerPlayer login(String name) {
        start();
        if (Main.server().m_6846_().m_11255_(name) == null) type("login " + name, name + " joined the game");
        return Main.server().m_6846_().m_11255_(name);
    }

    /** Runs the task on the server thread and returns its result. */
    public static <T> T onServer(Supplier<T> task) throws Exception {
        return CompletableFuture.supplyAsync(task, Main.server()::execute).get(10, TimeUnit.SECONDS);
    }

    public static void onServer(Runnable task) throws Exception {
        CompletableFuture.runAsync(task, Main.server()::execute).get(10, TimeUnit.SECONDS);
    }

    /** Whether the check holds within 10 s (configs are written on Atlantis' pool; a file may be caught mid-write). */
    public static boolean eventually(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            try {
                if (check.call()) return true;
            } catch (Exception e) {
                // Check again.
            }
        }
        return false;
    }
}
