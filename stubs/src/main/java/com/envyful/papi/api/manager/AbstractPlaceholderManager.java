// Stand-in for the host (placeholder API), not the real API.
package com.envyful.papi.api.manager;

import com.envyful.papi.api.manager.extensions.PlaceholderExtension;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps its extensions ordered by priority (lowest first, then in registration order). A subject of
 * the manager's type goes through matches/parse, any other subject through matchesObject/parseObject.
 */
public abstract class AbstractPlaceholderManager<T> implements PlaceholderManager<T> {
    private final String identifier;
    private final String[] authors;
    private final String version;
    private final String name;
    private final Class<T> type;
    private final List<PlaceholderExtension<T>> extensions = new CopyOnWriteArrayList<>();

    public AbstractPlaceholderManager(String identifier, String[] authors, String version, String name, Class<T> type) {
        this.identifier = identifier;
        this.authors = authors;
        this.version = version;
        this.name = name;
        this.type = type;
    }

    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void registerPlaceholder(PlaceholderExtension<?> extension) {
        this.extensions.add((PlaceholderExtension<T>) extension);
        this.extensions.sort(Comparator.comparingInt(PlaceholderExtension::getPriority));
    }

    @Override
    public String parse(Object subject, String placeholder) {
        for (PlaceholderExtension<T> extension : this.extensions) {
            if (this.type.isInstance(subject)) {
                T t = this.type.cast(subject);
                if (extension.matches(t, placeholder)) {
                    return extension.parse(t, placeholder);
                }
            } else if (extension.matchesObject(subject, placeholder)) {
                return extension.parseObject(subject, placeholder);
            }
        }
        return null;
    }
}
