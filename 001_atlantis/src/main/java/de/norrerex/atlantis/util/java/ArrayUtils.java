/*
 * Static array helpers that copy an array's tail and map an array into a new array of a given
 * element type.
 */
package de.norrerex.atlantis.util.java;

import java.lang.reflect.Array;
import java.util.function.Function;

public class ArrayUtils {
    private ArrayUtils() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    public static <T> T[] coerceTail(T[] src, T[] dest) {
        // Copies the last dest.length elements, e.g. src of length 5 into dest of length 3 copies
        // src[2..4]; a src shorter than dest makes System.arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(src, Math.max(0, src.length - dest.length), dest, 0, dest.length);
        return dest;
    }

    @SafeVarargs
    public static <T, V> V[] map(Class<V> type, Function<T, V> mapper, T... src) {
        V[] newArray = (V[]) Array.newInstance(type, src.length);
        for (int i = 0; i < src.length; i++) newArray[i] = mapper.apply(src[i]);
        return newArray;
    }
}
