/*
 * Flags with power-of-two values that combine into one int mask by bitwise OR.
 */
package de.norrerex.atlantis.util.item;

public enum ItemFlags {

    HIDE_ENCHANTMENTS(1),
    HIDE_ATTRIBUTES(2),
    HIDE_UNBREAKABLE(4),
    HIDE_DESTROY(8),
    HIDE_PLACEMENT(16),
    HIDE_MISC(32),
    HIDE_DYES(64),
    HIDE_TRIMS(128);

    private final int value;

    /**
     * Equals 1|2|4|…|128 = 255; enum constants are created before this static field, so values()
     * is already filled.
     */
    public static final int ALL = valueOf(values());

    ItemFlags(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static int valueOf(ItemFlags... flags) {
        int value = 0;
        for (ItemFlags flag : flags) {
            value |= flag.value;
        }
        return value;
    }

}
