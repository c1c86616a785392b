/*
 * Distinct powers of two that combine with bitwise OR into one int mask.
 */
package de.norrerex.atlantis.util;

public enum ItemFlags {
    HIDE_ENCHANTMENTS(1),
    HIDE_ATTRIBUTES(2),
    HIDE_UNBREAKABLE(4),
    HIDE_DESTROY(8),
    HIDE_PLACEMENT(16),
    HIDE_MISC(32),
    HIDE_DYES(64);

    /**
     * Every flag combined: 1+2+4+8+16+32+64 = 127.
     */
    private static final int ALL = valueOf(ItemFlags.values());

    private final int value;

    ItemFlags(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Repeated flags change nothing; no flags give 0.
     */
    public static int valueOf(ItemFlags... flags) {
        int value = 0;
        for(ItemFlags flag : flags) value |= flag.value;
        return value;
    }
}
