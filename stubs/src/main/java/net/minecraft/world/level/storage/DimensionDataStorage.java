// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data by name (kept in memory by the stand-in). */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    /** get: null when nothing is stored under the name. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(SavedData.Factory<T> factory, String name) {
        return (T) cache.get(name);
    }

    /** computeIfAbsent */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> factory.constructor().get());
    }
}
