package de.norrerex.atlantis.util.level;

import de.norrerex.atlantis.trident.level.InvalidTridentLevelException;
import de.norrerex.atlantis.trident.level.TridentLevel;

/**
 * Makes one part of a TridentLevel (chunk generator, structure settings or dimension type) from
 * the level and its string args. A null result means "not available".
 */
@FunctionalInterface
public interface TridentLevelFunction<T> {
    T apply(TridentLevel level, String[] args) throws InvalidTridentLevelException;
}
