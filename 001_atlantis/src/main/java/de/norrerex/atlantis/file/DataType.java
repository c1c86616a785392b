/*
 * Groups Config entries by the runtime kind of their held instance. CONFIGURATION accepts anything
 * that is not Data, and DATA excludes player data.
 */
package de.norrerex.atlantis.file;

import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.datatypes.Data;
import de.norrerex.atlantis.file.datatypes.PlayerData;

import java.util.function.Predicate;

public enum DataType {
    ALL(c -> true),
    CONFIGURATION(c -> !(c instanceof Data)),
    ALL_DATA(Data.class::isInstance),
    DATA(c -> !(c instanceof PlayerData) && c instanceof Data),
    PLAYER_DATA(PlayerData.class::isInstance);

    private final Predicate<Configuration> validPredicate;

    DataType(Predicate<Configuration> validPredicate) {
        this.validPredicate = validPredicate;
    }

    /**
     * A null held instance passes ALL and CONFIGURATION and fails the other three.
     */
    public boolean isValid(Config config) {
        return this.validPredicate.test(config.get());
    }
}
