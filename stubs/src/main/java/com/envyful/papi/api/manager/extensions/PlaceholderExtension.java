// Stand-in for the host (placeholder API), not the real API.
package com.envyful.papi.api.manager.extensions;

import java.util.List;

/**
 * One placeholder of a manager. The text handed to matches/parse is what follows
 * "<identifier>_" inside the percent signs.
 */
public interface PlaceholderExtension<T> {
    String getName();

    int getPriority();

    List<String> getDescription();

    List<String> getExamples();

    boolean matches(T t, String placeholder);

    boolean matchesObject(Object o, String placeholder);

    String parse(T t, String placeholder);

    String parseObject(Object o, String placeholder);
}
