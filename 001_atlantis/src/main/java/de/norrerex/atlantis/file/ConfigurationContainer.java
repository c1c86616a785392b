/*
 * Holds the single configuration instance of a Config and reports its kind with instanceof checks
 * on that instance. The field is volatile, so a value set on one thread is seen by later gets on
 * other threads.
 */
package de.norrerex.atlantis.file;

import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.datatypes.Data;
import de.norrerex.atlantis.file.datatypes.NamedData;
import de.norrerex.atlantis.file.datatypes.PlayerData;

public class ConfigurationContainer<T extends Configuration> {
    private volatile T configuration;

    public void set(Config<T> config, T configuration) {
        // When a put listener returns true, the previous instance stays, which is null at first.
        if (!config.onPut(configuration)) this.configuration = configuration;
    }

    public T get() {
        return this.configuration;
    }

    public boolean isData() {
        return this.configuration instanceof Data;
    }

    public boolean isNamedData() {
        return this.configuration instanceof NamedData;
    }

    public boolean isPlayerData() {
        return this.configuration instanceof PlayerData;
    }
}
