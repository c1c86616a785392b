/*
 * Draws random numbers of each primitive width from one shared Random. When min exceeds max the
 * bounds are swapped, so argument order does not matter.
 */
package de.norrerex.atlantis.util.java;

import java.util.Random;

public class RandomUtils {

    /**
     * Shared by every method here and handed out by getRandom.
     */
    private static final Random RANDOM = new Random();

    private RandomUtils() { ExceptionUtils.throwCannotInstantiateClassException(); }

    public static Random getRandom() {
        return RANDOM;
    }

    public static byte getBetween(byte min, byte max) {
        if (min > max) {
            byte temp = min;
            min = max;
            max = temp;
        }
        // The subtraction happens in int, so the byte range cannot overflow. The +1 makes max
        // inclusive: (3, 1) swaps to nextInt(3) + 1, giving 1 to 3.
        return (byte) (RandomUtils.getRandom().nextInt((max - min) + 1) + min);
    }

    public static short getBetween(short min, short max) {
        if (min > max) {
            short temp = min;
            min = max;
            max = temp;
        }
        return (short) (RandomUtils.getRandom().nextInt((max - min) + 1) + min);
    }

    public static int getBetween(int min, int max) {
        if (min > max) {
            int temp = min;
            min = max;
            max = temp;
        }
        return RandomUtils.getRandom().nextInt((max - min) + 1) + min;
    }

    public static long getBetween(long min, long max) {
        if (min > max) {
            long temp = min;
            min = max;
            max = temp;
        }
        return RandomUtils.getRandom().nextLong((max - min) + 1) + min;
    }

    public static float getBetween(float min, float max) {
        if (min > max) {
            float temp = min;
            min = max;
            max = temp;
        }
        // nextFloat lies in [0, 1), so results run from min up to but not including max, unlike
        // the integer variants.
        return RandomUtils.getRandom().nextFloat() * (max - min) + min;
    }

    public static double getBetween(double min, double max) {
        if (min > max) {
            double temp = min;
            min = max;
            max = temp;
        }
        return RandomUtils.getRandom().nextDouble() * (max - min) + min;
    }

}
