/*
 * Checks that a deferred supplier which throws during one gather still leaves a later deferred
 * button gatherable.
 */
package de.norrerex.atlantis.ui;

import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.ButtonCollector;

import java.time.Duration;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

/** Buttons another mod gathers, some of them later. */
class ButtonCollectorTest {
    @Test
    void aDeferredButtonThatFailsHoldsUpNoLaterOne() {
        ButtonCollector collector = ButtonCollector.of(button -> { });
        collector.collectLater(() -> { throw new IllegalStateException("a failing supplier"); });
        collector.unlock();
        collector.gather();
        Button later = Button.builder().setName("Later").build();
        collector.collectLater(() -> later);
        // The preemptive timeout aborts after ten seconds, so a gather left blocked by the earlier
        // failure fails the test instead of hanging it; the set holds only the later button.
        assertEquals(Set.of(later), assertTimeoutPreemptively(Duration.ofSeconds(10), collector::gather));
    }
}
