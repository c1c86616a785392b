// Stand-in for the host (placeholder API), not the real API.
package com.envyful.papi.api.util;

import com.envyful.papi.api.PlaceholderFactory;
import com.envyful.papi.api.manager.PlaceholderManager;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces every %identifier_placeholder% in a text with what the registered managers make of it
 * for the subject. Managers are asked in registration order; the first result that is not null
 * wins. A placeholder nobody answers stays as written.
 */
public class UtilPlaceholder {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%\\s]+)%");

    public static <T> String replaceIdentifiers(T subject, String text) {
        return replace(subject, text);
    }

    /**
     * The UUID itself is the subject (managers typed UUID, or extensions that take it as an object).
     */
    public static String replaceIdentifiers(UUID uuid, String text) {
        return replace(uuid, text);
    }

    private static String replace(Object subject, String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String result = parse(subject, matcher.group(1));
            matcher.appendReplacement(out, Matcher.quoteReplacement(result == null ? matcher.group() : result));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String parse(Object subject, String placeholder) {
        for (PlaceholderManager<?> manager : PlaceholderFactory.getManagers()) {
            String prefix = manager.getIdentifier() + "_";
            if (placeholder.regionMatches(true, 0, prefix, 0, prefix.length())) {
                String result = manager.parse(subject, placeholder.substring(prefix.length()));
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }
}
