/*
 * Holds the current configuration in a volatile field so that a replacement is seen across
 * threads; its runtime type, IData or IPlayerData, decides how Config stores it.
 */
package de.norrerex.atlantis.file.api;

public class ConfigurationContainer {

    private volatile IConfiguration configuration;

    public ConfigurationContainer() {}

    public void set(IConfiguration configuration) {
        this.configuration = configuration;
    }

    public IConfiguration get() {
        return this.configuration;
    }

    public boolean isData() {
        return this.configuration instanceof IData;
    }

    public boolean isPlayerData() {
        return this.configuration instanceof IPlayerData;
    }
}
