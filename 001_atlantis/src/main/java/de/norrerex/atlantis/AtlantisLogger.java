/*
 * Wraps one slf4j logger named "Atlantis". log routes to debug or warn by severity. info checks
 * Settings on every call to choose its level.
 */
package de.norrerex.atlantis;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Atlantis' logger. Messages take slf4j's {} placeholders. info goes to debug while the settings hide
 * load messages; infoForced always logs.
 */
public class AtlantisLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger("Atlantis");

    public enum Severity { DEBUG, WARN }

    /**
     * Severity has only DEBUG and WARN, so the switch covers every value.
     */
    public static void log(Severity severity, String message, Object... args) {
        switch (severity) {
            case DEBUG -> debug(message, args);
            case WARN -> warn(message, args);
        }
    }

    public static void info(String message, Object... args) {
        // The setting is read on every call, so a change applies at once; the message is still
        // logged, only at debug.
        if (Settings.getSettings().isHideLoadMessages()) LOGGER.debug(message, args);
        else LOGGER.info(message, args);
    }

    public static void infoForced(String message, Object... args) {
        LOGGER.info(message, args);
    }

    public static void warn(String message, Object... args) {
        LOGGER.warn(message, args);
    }

    public static void error(String message, Object... args) {
        LOGGER.error(message, args);
    }

    public static void debug(String message, Object... args) {
        LOGGER.debug(message, args);
    }
}
