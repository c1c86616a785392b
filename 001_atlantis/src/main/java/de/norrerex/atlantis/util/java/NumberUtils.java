/*
 * Clamps non-finite doubles and floats to the largest finite magnitude, tests finiteness, builds
 * inclusive integer ranges and sets or clears bits in a byte.
 */
package de.norrerex.atlantis.util.java;

public class NumberUtils {

    private NumberUtils() { ExceptionUtils.throwCannotInstantiateClassException(); }

    /////////////////////////////////////////////////////////////////////////////
    //Bounding the values!                                                     //
    /////////////////////////////////////////////////////////////////////////////

    public static double boundDouble(double d) {
        // NaN fails isFinite and is not above zero, so it maps to -Double.MAX_VALUE.
        return isFinite(d) ? d : d > 0 ? Double.MAX_VALUE : -Double.MAX_VALUE;
    }

    public static float boundFloat(double d) {
        // Narrowing to float first turns doubles beyond float range into infinity, so 1e39 becomes
        // Float.MAX_VALUE.
        return boundFloat((float)d);
    }

    public static float boundFloat(float f) {
        return isFinite(f) ? f : f > 0 ? Float.MAX_VALUE : -Float.MAX_VALUE;
    }

    public static float boundAsFloat(double f) {
        return boundFloat((float)f);
    }

    /////////////////////////////////////////////////////////////////////////////
    //detecting infinite values                                                //
    /////////////////////////////////////////////////////////////////////////////

    public static boolean isFinite(double d) {
        return Math.abs(d) <= Double.MAX_VALUE;
    }

    public static boolean isFinite(float f) {
        return Math.abs(f) <= Float.MAX_VALUE;
    }

    /**
     * Both ends are included and the order follows the arguments: (5, 2) gives [5, 4, 3, 2].
     */
    public static int[] arrayOfRange(int start, int end) {
        if(start == end) return new int[]{start};
        int[] array = new int[Math.abs(start - end) + 1];
        int change = start < end ? 1 : -1;
        int index = 0;
        for(int i = start; i != end + change; i += change) {
            array[index++] = i;
        }
        return array;
    }

    public static byte setBit(byte flags, int bitMask, boolean set) {
        if(set) {
            // The compound assignment narrows the int result back to byte; for example flags
            // 0b0101 with mask 0b0100 cleared gives 0b0001.
            flags |= bitMask;
        } else {
            flags &= ~bitMask;
        }
        return flags;
    }

}
