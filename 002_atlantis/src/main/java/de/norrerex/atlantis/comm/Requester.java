/*
 * Hands a Request to the shared Atlantis thread pool without keeping its result.
 */
package de.norrerex.atlantis.comm;

import de.norrerex.atlantis.Atlantis;

public class Requester {
    public static void request(Request request) {
        Atlantis.THREAD_POOL.submit(request);
    }
}
