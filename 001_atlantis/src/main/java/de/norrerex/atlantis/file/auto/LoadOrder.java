/*
 * Five ordering slots from FIRST to LAST; AtlantisConfig defaults to NORMAL.
 */
package de.norrerex.atlantis.file.auto;

public enum LoadOrder {
    FIRST,
    EARLY,
    NORMAL,
    LATE,
    LAST
}
