/*
 * Runs lookup tasks on the shared Atlantis thread pool and reads JSON documents over HTTP for
 * them. query hands a Query to the pool and returns that query's future at once; the task's run
 * method later calls read and completes the future.
 */
package de.norrerex.atlantis.comm;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.norrerex.atlantis.Atlantis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

public class MojangAPI {

    /**
     * This does not wait: the returned future completes only after the pool has run the query.
     */
    public static <T> CompletableFuture<T> query(Query<T> query) {
        Atlantis.THREAD_POOL.submit(query);
        return query.getResult();
    }

    /**
     * Reads the JSON answer at the address. Queries count any exception as a failed lookup.
     */
    public static JsonElement read(String addr) throws IOException {
        URL url = new URL(addr);
        try (InputStreamReader input = new InputStreamReader(url.openStream());
             BufferedReader reader = new BufferedReader(input)) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            JsonParser parser = new JsonParser();
            return parser.parse(sb.toString().trim());
        }
    }

}
