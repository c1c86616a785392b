/*
 * Holds the configured levels in a map keyed by each level's toString(), with the shared instance
 * reached through Atlantis.CONFIG. A static INITIALIZED flag, shared by all instances, splits two
 * paths. Before it is set, addLevel only stores levels, and the startup listener initializes them
 * all. After it is set, addLevel loads each new level at once. Each addLevel also calls save().
 */
package de.norrerex.atlantis.trident.world;

import com.google.common.collect.Maps;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.auto.AtlantisConfig;
import de.norrerex.atlantis.file.datatypes.Configuration;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

@AtlantisConfig(modID = "atlantis", path = "levels.json")
public class TridentLevels implements Configuration {

    private static final AtomicBoolean INITIALIZED = new AtomicBoolean(false);
    private Map<String, TridentLevel> levels = Maps.newHashMap();

    @Override
    public void addDefaults() {
        // Adds the example only when the setting allows it and no levels exist, so a filled config
        // is left as it is.
        if(Settings.getSettings().isCreateDefaultTridentLevel() && this.levels.isEmpty()) {
            this.addLevel(TridentLevel.builder("atlantis", "example")
                    .withChunkGenerator(TridentLevelRegistry.SUPERFLAT_CHUNK_GENERATOR)
                    .withDimensionType(TridentLevelRegistry.UNIQUE_OVERWORLD_DIMENSION_TYPE)
                    .withStructureSettings(TridentLevelRegistry.NO_STRUCTURES_STRUCTURE_SETTINGS).build());
        }
    }

    public void addLevel(TridentLevel level) {
        // A level whose toString() matches an existing key replaces that entry.
        this.levels.put(level.toString(), level);
        if(isInitialized()) {
            // The startup loop has already run by now, so a level added later must be loaded here
            // or it would not load at all.
            level.loadImmediate();
        }
        this.save();
    }

    public Optional<TridentLevel> getLevel(String id) {
        return Optional.ofNullable(this.levels.get(id));
    }

    public Map<String, TridentLevel> getLevels() {
        // Returns the live map, so changes made through it bypass save().
        return levels;
    }

    public void setLevels(Map<String, TridentLevel> worlds) {
        this.levels = worlds;
    }

    public static boolean isInitialized() {
        return INITIALIZED.get();
    }

    public static void setInitialized() {
        INITIALIZED.set(true);
    }

    public static TridentLevels getInstance() {
        return Atlantis.CONFIG.get(TridentLevels.class);
    }
}
