package de.norrerex.atlantis.util.java;

import java.util.UUID;

public class UUIDUtils {

    public static final UUID ZEROED_UUID = new UUID(0L, 0L);

    /**
     * Accepts the dashed form as well as the 32 hex digits without dashes that Mojang answers with.
     */
    public static UUID fromString(String string) {
        if (string.length() == 32 && string.indexOf('-') < 0) {
            string = string.substring(0, 8) + "-" + string.substring(8, 12) + "-" + string.substring(12, 16)
                    + "-" + string.substring(16, 20) + "-" + string.substring(20);
        }
        return UUID.fromString(string);
    }

    /**
     * Built from the object's hash code only, so the same owner (e.g. a String) gives the same id after every restart.
     */
    public static UUID fromHashCode(Object object) {
        int hash = object.hashCode();
        return new UUID(hash, hash);
    }
}
