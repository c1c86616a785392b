/*
 * Five constants naming configuration and data kinds, singly and grouped.
 */
package de.norrerex.atlantis.file.api;

public enum DataType {

    ALL,
    CONFIGURATION,
    ALL_DATA,
    DATA,
    PLAYER_DATA
}
