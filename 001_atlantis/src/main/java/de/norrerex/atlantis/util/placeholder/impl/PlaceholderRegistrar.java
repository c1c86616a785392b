/*
 * Contract for registering a placeholder extension with the Class token matching its type
 * parameter.
 */
package de.norrerex.atlantis.util.placeholder.impl;

import de.norrerex.atlantis.util.placeholder.AtlantisPlaceholderExtension;

public interface PlaceholderRegistrar {
    <T>void register(AtlantisPlaceholderExtension<T> atlantisPlaceholderExtension, Class<T> type);
}
