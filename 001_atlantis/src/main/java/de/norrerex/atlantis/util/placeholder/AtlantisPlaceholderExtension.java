/*
 * Describes one placeholder for values of type T: metadata, a match test and a parse step, plus
 * object-typed variants that by default never match and parse to null.
 */
package de.norrerex.atlantis.util.placeholder;

import java.util.List;

public interface AtlantisPlaceholderExtension<T> {

    String name();
    int priority();
    List<String> description();
    List<String> examples();
    boolean matches(T type, String text);

    default boolean matchesObject(Object o, String text) {
        return false;
    }

    String parse(T type, String text);

    default String parseObject(Object o, String text) {
        return null;
    }

}
