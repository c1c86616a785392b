/*
 * Null-object provider used until a real one is set. Both register overloads only log the
 * extension's name at debug level and discard it, and both replace overloads return the given Text
 * instance untouched.
 */
package de.norrerex.atlantis.util.placeholder.impl;

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.util.placeholder.AtlantisPlaceholderExtension;
import de.norrerex.atlantis.util.text.Text;

import java.util.UUID;

public class NoProvider implements PlaceholderProvider, PlaceholderRegistrar {

    /**
     * Shared instance, since the class holds no state.
     */
    public static final NoProvider INSTANCE = new NoProvider();

    @Override
    public <T> void register(String registry, String name, AtlantisPlaceholderExtension<T> extension, Class<T> type) {
        AtlantisLogger.debug("Attempt to register AtlantisPlaceholderExtension ({}) funneled into NoProvider.", extension.name());
    }

    @Override
    public <T> void register(AtlantisPlaceholderExtension<T> extension, Class<T> type) {
        AtlantisLogger.debug("Attempt to register AtlantisPlaceholderExtension ({}) funneled into NoProvider.", extension.name());
    }

    @Override
    public <T> Text replace(T type, Text text) {
        return text;
    }

    @Override
    public Text replace(UUID uuid, Text text) {
        return text;
    }
}
