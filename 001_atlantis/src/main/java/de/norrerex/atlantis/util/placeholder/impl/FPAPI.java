/*
 * Bridges Atlantis placeholder extensions into the envyful placeholder API. Managers are cached
 * per value type and registry name. The first registration for a pair creates an Impl manager and
 * registers it with PlaceholderFactory, and every registration wraps its extension in
 * ExtensionImpl and adds it to that manager. Replacement passes the text's string to
 * UtilPlaceholder.replaceIdentifiers and wraps the result back into Text.
 */
package de.norrerex.atlantis.util.placeholder.impl;

import com.envyful.papi.api.PlaceholderFactory;
import com.envyful.papi.api.manager.AbstractPlaceholderManager;
import com.envyful.papi.api.manager.extensions.PlaceholderExtension;
import com.envyful.papi.api.util.UtilPlaceholder;
import com.google.common.collect.Maps;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.util.placeholder.AtlantisPlaceholderExtension;
import de.norrerex.atlantis.util.text.Text;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FPAPI implements PlaceholderProvider {

    /**
     * Keyed first by value type, then by registry name.
     */
    private final Map<Class<?>, Map<String, Impl<?>>> impl = Maps.newHashMap();

    @Override
    public <T> void register(String registry, String name, AtlantisPlaceholderExtension<T> extension, Class<T> type) {
        // Example: registering under registry "atlantis" with name "A" and then with name "B" for
        // the same type yields one manager named "A" that holds both extensions, because
        // computeIfAbsent does not run again and the second name is ignored.
        this.impl.computeIfAbsent(type, t -> Maps.newHashMap()).computeIfAbsent(registry, i -> {
            Impl<?> newImpl = new Impl<>(registry, name, type);
            PlaceholderFactory.register(newImpl);
            return newImpl;
        }).registerPlaceholder(new ExtensionImpl<>(extension));
    }

    @Override
    public <T> Text replace(T type, Text text) {
        return Text.of(UtilPlaceholder.replaceIdentifiers(type, text.get()));
    }

    @Override
    public Text replace(UUID uuid, Text text) {
        return Text.of(UtilPlaceholder.replaceIdentifiers(uuid, text.get()));
    }

    /**
     * Adapter that forwards every PlaceholderExtension call unchanged to the wrapped Atlantis
     * extension, including the object-typed defaults.
     */
    private static class ExtensionImpl<T> implements PlaceholderExtension<T> {

        private final AtlantisPlaceholderExtension<T> impl;

        public ExtensionImpl(AtlantisPlaceholderExtension<T> impl) {
            this.impl = impl;
        }

        @Override
        public String getName() {
            return this.impl.name();
        }

        @Override
        public int getPriority() {
            return this.impl.priority();
        }

        @Override
        public List<String> getDescription() {
            return this.impl.description();
        }

        @Override
        public List<String> getExamples() {
            return this.impl.examples();
        }

        @Override
        public boolean matches(T type, String text) {
            return this.impl.matches(type, text);
        }

        @Override
        public boolean matchesObject(Object o, String text) {
            return this.impl.matchesObject(o, text);
        }

        @Override
        public String parse(T type, String text) {
            return this.impl.parse(type, text);
        }

        @Override
        public String parseObject(Object o, String text) {
            return this.impl.parseObject(o, text);
        }
    }

    /**
     * Manager bound to one registry and type, adding no behaviour beyond the superclass
     * constructor arguments.
     */
    private static class Impl<T> extends AbstractPlaceholderManager<T> {

        public Impl(String registry, String name, Class<T> type) {
            super(registry, Atlantis.WATERDUDE_NAME_AS_ARRAY, "1.20.2-7.1.0-universal", name, type);
        }
    }
}
