package de.norrerex.atlantis;

import java.util.concurrent.RejectedExecutionException;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The last test of the run: it stops the shared server. */
@Order(Integer.MAX_VALUE)
class AtlantisStopTest {
    @Test
    void aPlayerLogsInAndOutAndTheServerStops() {
        StandIn.start();
        StandIn.type("login Alex", "Alex joined the game");
        StandIn.type("logout Alex", "Alex left the game");
        Main.stop();
        assertFalse(Main.server().m_130010_());
        // ServerStoppedEvent shut Atlantis' pool down.
        assertThrows(RejectedExecutionException.class, () -> Atlantis.THREAD_POOL.submit(() -> {}));
    }
}
