/*
 * Holds the configured levels, keyed by each level's toString, as a configuration object stored in
 * levels.json for the atlantis mod. A static flag records whether server start has already
 * initialized the levels: until then, added levels wait for the start listener; afterwards,
 * addLevel loads them at once. Every addLevel also saves the configuration.
 */
package de.norrerex.atlantis.trident.level;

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

    private Map<String, TridentLevel> levels;

    public TridentLevels() {
        this.levels = Maps.newHashMap();
    }

    public void addDefaults() {
        // Adds the example level only when the setting is on and no level exists, so an existing
        // set of levels is left untouched.
        if (Settings.getSettings().isCreateDefaultTridentLevel() && this.levels.isEmpty()) {
            this.addLevel(TridentLevel.builder("atlantis", "example").chunkGenerator(TridentLevelRegistry.SUPERFLAT_CHUNK_GENERATOR).dimensionType(TridentLevelRegistry.UNIQUE_OVERWORLD_DIMENSION_TYPE).structureSettings(TridentLevelRegistry.NO_STRUCTURES_STRUCTURE_SETTINGS).build(false));
        }
    }

    public void addLevel(TridentLevel level) {
        this.levels.put(level.toString(), level);
        if (TridentLevels.isInitialized()) {
            level.loadImmediate();
        }
        this.save();
    }

    public Optional<TridentLevel> getLevel(String id) {
        return Optional.ofNullable(this.levels.get(id));
    }

    public Map<String, TridentLevel> getLevels() {
        // Returns the live map, so changes through it alter this configuration without saving it.
        return this.levels;
    }

    public void setLevels(Map<String, TridentLevel> levels) {
        this.levels = levels;
    }

    public static boolean isInitialized() {
        return TridentLevels.INITIALIZED.get();
    }

    public static void setInitialized() {
        TridentLevels.INITIALIZED.set(true);
    }

    @Deprecated
    public static TridentLevels getInstance() {
        return Atlantis.CONFIG.get(TridentLevels.class);
    }

    public static TridentLevels instance() {
        return Atlantis.CONFIG.get(TridentLevels.class);
    }
}
