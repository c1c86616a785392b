/*
 * Reports a level that cannot be set up. One constructor puts a property type, its key and the
 * level in the message; the other reports a construction failure for a key and prints the given
 * exception's stack trace.
 */
package de.norrerex.atlantis.trident.world;

import net.minecraft.util.ResourceLocation;

public class InvalidTridentLevelException extends Exception {

    protected InvalidTridentLevelException(TridentLevel level, String type, String key) {
        super("Invalid property: " + type + " " + key + " (" + level.toString() + ")");
    }

    protected InvalidTridentLevelException(String type, ResourceLocation key, Exception e) {
        super("Construction error: " + type + " " + key.toString());
        e.printStackTrace();
    }

}
