package de.norrerex.atlantis.file.datatypes;

import de.norrerex.atlantis.file.AtlantisConfig;
import de.norrerex.atlantis.file.AtlantisConfigProxy;
import de.norrerex.atlantis.util.java.UUIDUtils;

import java.util.UUID;

/**
 * A whole-file configuration, registered through the @AtlantisConfig annotation.
 */
public interface Configuration {

    /**
     * Writes the whole file of this configuration's class, on the pool.
     */
    default void save() {
        AtlantisConfigProxy.of(AtlantisConfig.getModForClass(this.getClass())).save(this.getClass());
    }

    /**
     * A plain configuration has no id of its own.
     */
    default UUID getUUID() {
        return UUIDUtils.ZEROED_UUID;
    }

    /**
     * The file name stem of one entry.
     */
    default String getUniqueName() {
        return this.getUUID().toString();
    }

    /**
     * Sub directory, split on "/", below the storage folder; empty for the top level.
     */
    default String getDirectory() {
        return "";
    }
}
