/*
 * Holds named TridentWorld entries loaded as the "atlantis" configuration through AquaConfig, plus
 * a process-wide flag that TridentWorld.initialize reads to choose its layer block.
 */
package de.norrerex.atlantis.trident.world;

import com.google.common.collect.Maps;

import de.norrerex.atlantis.file.AquaConfig;
import de.norrerex.atlantis.file.datatypes.Configuration;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class TridentWorlds implements Configuration {
    /**
     * Static, so shared by all instances; setInitialized only sets it to true and nothing sets it
     * back.
     */
    private static final transient AtomicBoolean INITIALIZED = new AtomicBoolean(false);

    private Map<String, TridentWorld> worlds = Maps.newHashMap();

    public TridentWorlds() {
        this("test");
    }

    public TridentWorlds(String key) {
        addWorld(new TridentWorld(key));
    }

    public void addWorld(final TridentWorld world) {
    }

    /**
     * Returns an empty Optional when no entry has that id.
     */
    public Optional<TridentWorld> getWorld(final String id) {
        return Optional.ofNullable(worlds.get(id));
    }

    public Map<String, TridentWorld> getWorlds() {
        // Returns the live map, not a copy, so changes made through it change this object.
        return worlds;
    }

    public void setWorlds(final Map<String, TridentWorld> worlds) {
        this.worlds = worlds;
    }

    public static boolean isInitialized() {
        return INITIALIZED.get();
    }

    public static void setInitialized() {
        INITIALIZED.set(true);
    }

    public static TridentWorlds get() {
        return AquaConfig.get("atlantis", TridentWorlds.class);
    }
}
