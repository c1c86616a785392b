// Stand-in for the host (placeholder API), not the real API.
package com.envyful.papi.api.manager;

import com.envyful.papi.api.manager.extensions.PlaceholderExtension;

public interface PlaceholderManager<T> {
    String getIdentifier();

    /**
     * Takes any extension; its type is expected to be the manager's.
     */
    void registerPlaceholder(PlaceholderExtension<?> extension);

    /**
     * The first matching extension's result, or null when none matches.
     */
    String parse(Object subject, String placeholder);
}
