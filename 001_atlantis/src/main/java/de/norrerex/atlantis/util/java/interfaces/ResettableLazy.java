package de.norrerex.atlantis.util.java.interfaces;

import java.util.function.Supplier;

/**
 * A value computed on demand. A plain lambda computes it on every get and has nothing to reset;
 * concurrentOf caches the first result until reset.
 */
@FunctionalInterface
public interface ResettableLazy<T> extends Supplier<T> {

    default void reset() {}

    static <T> ResettableLazy<T> concurrentOf(Supplier<T> supplier) {
        return new Concurrent<>(supplier);
    }

    class Cached<T> implements ResettableLazy<T> {

        private final Supplier<T> supplier;
        private boolean done;
        private T value;

        private Cached(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        @Override
        public T get() {
            if (!done) {
                value = supplier.get();
                done = true;
            }
            return value;
        }

        @Override
        public void reset() {
            done = false;
            value = null;
        }
    }

    class Concurrent<T> extends Cached<T> {

        private Concurrent(Supplier<T> supplier) {
            super(supplier);
        }

        @Override
        public synchronized T get() {
            return super.get();
        }

        @Override
        public synchronized void reset() {
            super.reset();
        }
    }
}
