// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.common.util;

import java.util.function.Supplier;

/** Computes its value on the first get() and keeps it. */
public interface Lazy<T> extends Supplier<T> {
    static <T> Lazy<T> of(Supplier<T> supplier) {
        return new Lazy<T>() {
            private Supplier<T> source = supplier;
            private T value;

            @Override
            public synchronized T get() {
                if (source != null) {
                    value = source.get();
                    source = null;
                }
                return value;
            }
        };
    }
}
