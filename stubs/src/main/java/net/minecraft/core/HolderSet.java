// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

/**
 * Only size and iteration here; vanilla also has get, stream and contains.
 */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    int size();

    /** direct */
    @SafeVarargs
    static <T> HolderSet<T> m_205809_(Holder<T>... holders) {
        List<Holder<T>> list = List.of(holders);
        return new HolderSet<>() {
            @Override
            public int size() { return list.size(); }

            @Override
            public Iterator<Holder<T>> iterator() { return list.iterator(); }
        };
    }
}
