// Stand-in for the host (placeholder API), not the real API.
package com.envyful.papi.api;

import com.envyful.papi.api.manager.PlaceholderManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlaceholderFactory {
    private static final List<PlaceholderManager<?>> MANAGERS = new CopyOnWriteArrayList<>();

    public static void register(PlaceholderManager<?> manager) {
        MANAGERS.add(manager);
    }

    /**
     * In registration order.
     */
    public static List<PlaceholderManager<?>> getManagers() {
        return MANAGERS;
    }
}
