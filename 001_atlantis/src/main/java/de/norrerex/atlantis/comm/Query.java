/*
 * Contract for asynchronous lookups: an implementation is a Runnable that the pool runs and that
 * completes the future returned by getResult. The default methods only read that future or submit
 * the query.
 */
package de.norrerex.atlantis.comm;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

public interface Query<T> extends Runnable {

    CompletableFuture<T> getResult();

    default CompletableFuture<T> query() {
        return MojangAPI.query(this);
    }

    /**
     * Does not block, because get is called only once the future is done; a null result or an
     * exceptional completion gives empty.
     */
    default Optional<T> getPossibleResult() {
        try {
            return this.getResult().isDone() ? Optional.ofNullable(this.getResult().get()) : Optional.empty();
        } catch (ExecutionException | InterruptedException e) {
            return Optional.empty();
        }
    }

    default void whenComplete(Consumer<T> action){
        this.getResult().whenComplete((result, err) -> action.accept(result));
    }

    default boolean isDone() {
        return this.getResult().isDone();
    }
    default boolean isCancelled() {
        return this.getResult().isCancelled();
    }

}
