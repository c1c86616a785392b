package de.norrerex.atlantis.file.api;

import java.util.UUID;

/**
 *
 * Interface for data classes which need to contain a unique UUID, allowing for quick fetch and remove methods.
 *
 */
public interface IData extends IConfiguration {

    /**
     *
     * Returns the unique {@link UUID} associated with this instance of data.
     *
     * @return the {@link UUID}
     */
    UUID getUUID();

    /**
     *
     * Sets the {@link UUID} to find the data with when given data is fetched or removed.
     *
     * @param uuid the {@link UUID}
     */
    void setUUID(UUID uuid);

    /**
     *
     * Returns the name of the file to save this data under.
     *
     * @return the {@link String} representing the filename
     */
    String getFilename();

    /**
     * Specifies the directory path where this data should be saved.
     * Can include subdirectories.
     *
     * @return the {@link String} representing the directory path, empty if saving to main folder.
     */
    default String getDirectory() {
        // Config splits this on "/" and creates each level. An empty string stores the file in the
        // main folder, and Config adds ".json" to getFilename.
        return "";
    }
}
