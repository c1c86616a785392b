/*
 * Checks two weighted sets: in the util one, a zero-weight element added last leaves the earlier
 * one pickable, and in the util.java one, removeIf also takes the removed element's weight out of
 * the total.
 */
package de.norrerex.atlantis.util;

import java.util.Random;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** Weighted picks of both weighted sets. */
class WeightedSetTest {
    @Test
    void aZeroWeightLeavesTheEarlierElementPickable() {
        WeightedSet<String> set = new WeightedSet<String>().add(1, "a").add(0, "b");
        assertEquals("a", set.get(new Random(1)));
    }

    @Test
    void elementsRemovedThroughRemoveIfAreGoneFromTheWeights() {
        de.norrerex.atlantis.util.java.WeightedSet<String> set = new de.norrerex.atlantis.util.java.WeightedSet<>();
        set.add(1, "a");
        set.add(3, "b");
        set.removeIf("b"::equals);
        assertFalse(set.contains("b"));
        // The total drops from 4 to 1 once b's weight of 3 is removed.
        assertEquals(1.0, set.weight());
        assertEquals("a", set.get(new Random(1)));
    }
}
