package de.norrerex.atlantis.comm;

import de.norrerex.atlantis.Atlantis;

import java.util.concurrent.CompletableFuture;

public class MojangAPI {

    /**
     * Submits the query to the shared pool and returns its future at once. The future completes
     * only when the query's run() completes it on a pool thread.
     */
    public static <T> CompletableFuture<T> query(Query<T> query) {
        Atlantis.THREAD_POOL.submit(query);
        return query.getResult();
    }

}
