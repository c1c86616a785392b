// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/** An entity's data values that clients are kept told of, by key. */
public class SynchedEntityData {
    private final Map<Integer, Object> values = new HashMap<>();

    /** define: a value's initial content */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        values.putIfAbsent(key.id(), value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        return (T) values.get(key.id());
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        values.put(key.id(), value);
    }
}
