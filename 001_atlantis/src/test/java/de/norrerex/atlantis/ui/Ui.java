package de.norrerex.atlantis.ui;

import de.norrerex.atlantis.StandIn;

import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/** Small helpers of the page tests. */
final class Ui {
    private Ui() {}

    /** Logs the player in (and makes them an operator) once the server is ready. */
    static ServerPlayer player(String name, boolean op) throws InterruptedException {
        StandIn.ready();
        StandIn.login(name);
        if (op) StandIn.type("op " + name, "Made " + name + " a server operator");
        return Main.server().m_6846_().m_11255_(name);
    }

    /** Clicks (or closes) a moment after the last page opened, as a player would, and expects a line. */
    static String click(String line, String expected) throws InterruptedException {
        // A press lands only once the page's open has finished and the player's last press has been shown.
        Thread.sleep(250);
        return StandIn.type(line, expected);
    }

    /** The first line shown at or after mark that contains the text. */
    static String await(int mark, String text) {
        String shown = Main.awaitLine(mark, line -> line.contains(text), StandIn.TIMEOUT);
        assertNotNull(shown, "Not shown: " + text);
        return shown;
    }

    /** The mark just after the first line shown at or after mark that contains the text. */
    static int after(int mark, String text) {
        await(mark, text);
        List<String> output = Main.output();
        int i = mark;
        while (!output.get(i).contains(text)) i++;
        return i + 1;
    }
}
