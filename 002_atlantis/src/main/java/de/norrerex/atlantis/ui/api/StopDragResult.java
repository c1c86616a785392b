/*
 * Lists the outcomes a page can return when a slot drag ends.
 */
package de.norrerex.atlantis.ui.api;

public enum StopDragResult {
    SNAPBACK,
    DISALLOW,
    DESTROY,
    EXCHANGE,
    EXCHANGE_INSTANT
}
