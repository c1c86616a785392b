/*
 * Memoizes each class's name, simple name and canonical name in three static concurrent maps, one
 * per kind, so each is computed once per class.
 */
package de.norrerex.atlantis.util.java;

import com.google.common.collect.Maps;

import java.util.Map;

public class ClassNameCache {

    private static final Map<Class<?>, String> NAME_MAP = Maps.newConcurrentMap();
    private static final Map<Class<?>, String> SIMPLE_NAME_MAP = Maps.newConcurrentMap();
    private static final Map<Class<?>, String> CANONICAL_NAME_MAP = Maps.newConcurrentMap();

    private ClassNameCache() { ExceptionUtils.throwCannotInstantiateClassException(); }

    public static String getName(Class<?> clazz) {
        return NAME_MAP.computeIfAbsent(clazz, ___ -> clazz.getName());
    }

    public static String getSimpleName(Class<?> clazz) {
        return SIMPLE_NAME_MAP.computeIfAbsent(clazz, ___ -> clazz.getSimpleName());
    }

    public static String getCanonicalName(Class<?> clazz) {
        // getCanonicalName returns null for anonymous and local classes, and computeIfAbsent
        // stores no mapping for a null result, so those classes are recomputed on every call.
        return CANONICAL_NAME_MAP.computeIfAbsent(clazz, ___ -> clazz.getCanonicalName());
    }

}
