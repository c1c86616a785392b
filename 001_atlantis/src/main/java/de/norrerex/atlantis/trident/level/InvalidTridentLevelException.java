/*
 * Checked error for a TridentLevel whose parts cannot be resolved or built. The message names the
 * part type and key, and the second form prints its cause's stack trace straight away.
 */
package de.norrerex.atlantis.trident.level;

import net.minecraft.resources.ResourceLocation;

public class InvalidTridentLevelException extends Exception {
    protected InvalidTridentLevelException(TridentLevel level, String type, String key) {
        super("Invalid property: " + type + " " + key + " (" + level.toString() + ")");
    }

    protected InvalidTridentLevelException(String type, ResourceLocation key, Exception e) {
        super("Construction error: " + type + " " + key.toString());
        e.printStackTrace();
    }
}
