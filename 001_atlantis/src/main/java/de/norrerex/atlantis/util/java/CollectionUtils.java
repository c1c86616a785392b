/*
 * Maps each element of a collection through a function, appending results in the source's
 * iteration order to a new ArrayList or to a given collection, which is returned.
 */
package de.norrerex.atlantis.util.java;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.function.Function;

public class CollectionUtils {
    private CollectionUtils() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    public static <T, V> Collection<V> map(Function<T, V> mapper, Collection<T> src) {
        return map(mapper, src, Lists.newArrayList());
    }

    public static <T, V, D extends Collection<V>> D map(Function<T, V> mapper, Collection<T> src, D dest) {
        // Results are added after dest's existing contents; a Set as dest drops duplicate results.
        for (T instance : src) dest.add(mapper.apply(instance));
        return dest;
    }
}
