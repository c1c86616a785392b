/*
 * Splits a duration into minute and second strings; minutes are not wrapped into hours.
 */
package de.norrerex.atlantis.util.java;

public class TimeUtils {

    private TimeUtils() { ExceptionUtils.throwCannotInstantiateClassException(); }

    /**
     * String[0] = MM
     * String[1] = SS with prefix 0 if necessary.
     * String[2] = SS
     */
    public static String[] getMMSSForTicks(long ticks) {
        // Each tick counts as 50 ms: 1250 ticks give 62500 ms, or 62 s, so the result is ["1",
        // "02", "2"].
        return getMMSSForMilliseconds(ticks * 50L);
    }

    public static String[] getMMSSForMilliseconds(long milliseconds) {
        long secondsLeft = milliseconds / 1000;
        long minutesLeft = secondsLeft / 60;
        secondsLeft -= minutesLeft * 60;
        return new String[] {String.valueOf(minutesLeft), (secondsLeft < 10 ? "0" : "") + String.valueOf(secondsLeft), String.valueOf(secondsLeft)};
    }

}
