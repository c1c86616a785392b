package de.norrerex.atlantis.file.datatypes;

import de.norrerex.atlantis.file.AtlantisConfig;
import de.norrerex.atlantis.file.AtlantisConfigProxy;

import java.util.Objects;
import java.util.UUID;

/**
 * One entry of a data folder, one file (or row) each, keyed by UUID.
 */
public interface Data extends Configuration {

    @Override
    UUID getUUID();

    void setUUID(UUID uuid);

    @Override
    String getUniqueName();

    /**
     * Writes this entry only, not the whole folder.
     */
    @Override
    default void save() {
        AtlantisConfigProxy.of(AtlantisConfig.getModForClass(this.getClass())).save(this);
    }

    /**
     * Same runtime class and same unique name.
     */
    default boolean defaultEquals(Object obj) {
        if (this == obj) return true;
        if (obj == null || obj.getClass() != this.getClass()) return false;
        return Objects.equals(this.getUniqueName(), ((Data) obj).getUniqueName());
    }

    default int defaultHashCode() {
        return Objects.hash(this.getClass().getName(), this.getUniqueName());
    }

    default String defaultToString() {
        return this.getClass().getSimpleName() + "(" + this.getUniqueName() + ")";
    }
}
