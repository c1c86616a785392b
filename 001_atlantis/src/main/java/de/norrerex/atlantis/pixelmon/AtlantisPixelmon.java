/*
 * Switches the optional Pixelmon integration on or off. register() checks for the Pixelmon main
 * class by name and, only if it is found, creates the PixelmonProxy that makes the
 * Pixelmon-dependent calls. The other static methods forward to that proxy and do nothing while it
 * is absent, so register() has to run first for them to take effect.
 */
package de.norrerex.atlantis.pixelmon;

import com.google.gson.GsonBuilder;

import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.java.ReflectionUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class AtlantisPixelmon {
    private static final String PIXELMON_CLASS = "com.pixelmonmod.pixelmon.Pixelmon";
    private static final AtomicBoolean PIXELMON_PRESENT = new AtomicBoolean(false);
    private static final AtomicReference<PixelmonProxy> PROXY = new AtomicReference<>();

    private AtlantisPixelmon() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    public static void register() {
        // The class is named as a string, so this check needs no Pixelmon type to load.
        PIXELMON_PRESENT.set(ReflectionUtils.doesClassExist(PIXELMON_CLASS));
        if (isPixelmonPresent()) {
            PROXY.set(new PixelmonProxy());
        }
    }

    public static boolean isPixelmonPresent() {
        return PIXELMON_PRESENT.get();
    }

    public static void registerTypeAdapters(GsonBuilder gsonBuilder) {
        if (PROXY.get() != null) {
            PROXY.get().registerTypeAdapters(gsonBuilder);
        }
    }

    public static void registerEventBus() {
        if (PROXY.get() != null) {
            PROXY.get().registerEventBus();
        }
    }
}
