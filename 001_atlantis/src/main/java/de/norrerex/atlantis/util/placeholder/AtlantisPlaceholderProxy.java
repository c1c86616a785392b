/*
 * Static front for placeholder handling that forwards every register and replace call to one
 * current PlaceholderProvider, held in an AtomicReference that starts as NoProvider. Candidate
 * providers are collected in a list, with FPAPI added during class initialisation when its library
 * class is present, and bootstrap picks the first. Registrations made before bootstrap reach
 * NoProvider, which only logs them, and a later provider switch does not carry earlier
 * registrations over.
 */
package de.norrerex.atlantis.util.placeholder;

import com.google.common.collect.Lists;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.meta.SetPlaceholderProviderEvent;
import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.java.ReflectionUtils;
import de.norrerex.atlantis.util.placeholder.impl.FPAPI;
import de.norrerex.atlantis.util.placeholder.impl.NoProvider;
import de.norrerex.atlantis.util.placeholder.impl.PlaceholderProvider;
import de.norrerex.atlantis.util.text.Text;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class AtlantisPlaceholderProxy {

    private static final AtomicReference<PlaceholderProvider> PROVIDER = new AtomicReference<>(NoProvider.INSTANCE);
    private static final List<PlaceholderProvider> PROVIDERS = Lists.newArrayList();

    static {
        if (ReflectionUtils.doesClassExist("com.envyful.papi.forge.ForgePlaceholderAPI")) {
            addPlaceholderProvider(new FPAPI());
        }
    }

    private AtlantisPlaceholderProxy() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    // Only the first registered provider is used.
    public static void bootstrap() {
        // An empty list leaves NoProvider in place.
        for (PlaceholderProvider provider : PROVIDERS) {
            setProvider(provider);
            break;
        }
    }

    public static void addPlaceholderProvider(PlaceholderProvider provider) {
        PROVIDERS.add(provider);
    }

    public static void setProvider(PlaceholderProvider provider) {
        SetPlaceholderProviderEvent event = new SetPlaceholderProviderEvent(provider);
        Atlantis.EVENT_BUS.post(event);
        // Stores what the event reports after posting, not the argument itself.
        PROVIDER.set(event.getProvider());
    }

    public static <T> void register(String registry, String name, AtlantisPlaceholderExtension<T> extension, Class<T> type) {
        PROVIDER.get().register(registry, name, extension, type);
    }

    public static <T> Text replace(T type, Text text) {
        return PROVIDER.get().replace(type, text);
    }

    public static Text replace(UUID uuid, Text text) {
        return PROVIDER.get().replace(uuid, text);
    }
}
