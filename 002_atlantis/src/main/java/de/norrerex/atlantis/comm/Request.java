/*
 * Marker for runnable tasks that Requester submits to the shared thread pool.
 */
package de.norrerex.atlantis.comm;

public interface Request extends Runnable {
}
