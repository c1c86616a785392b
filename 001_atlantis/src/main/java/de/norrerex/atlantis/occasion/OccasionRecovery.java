/*
 * Stores, per player, a moment ordinal and a position to send them to, as configuration loaded and
 * saved through Atlantis.CONFIG. Each add saves at once, and pop saves only when it removes an
 * entry.
 */
package de.norrerex.atlantis.occasion;

import com.google.common.collect.Maps;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.file.auto.AtlantisConfig;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.java.Pair;
import de.norrerex.atlantis.util.level.LevelPosition;

import java.util.Map;

@AtlantisConfig(modID = "atlantis", path = "occasions.json")
public class OccasionRecovery implements Configuration {
    private Map<PlayerReference, Pair<Integer, LevelPosition>> recovery = Maps.newConcurrentMap();

    protected static OccasionRecovery get(){
        return Atlantis.CONFIG.get(OccasionRecovery.class);
    }

    protected static void write() {
        Atlantis.CONFIG.save(OccasionRecovery.class);
    }

    protected static void add(PlayerReference reference, int moment, LevelPosition recovery) {
        get().recovery.put(reference, Pair.of(moment, recovery));
        write();
    }

    protected static Pair<Integer, LevelPosition> pop(PlayerReference reference) {
        // Returns null for a null reference or a player without an entry; a found entry is
        // removed, so each is applied at most once.
        if (reference == null) return null;
        Pair<Integer, LevelPosition> value = get().recovery.remove(reference);
        if (value != null) {
            write();
            return value;
        }
        return null;
    }
}
