/*
 * Contract that a placeholder backend meets: it accepts typed extensions under a registry and a
 * name, and substitutes placeholders in Text for a value or for a UUID.
 */
package de.norrerex.atlantis.util.placeholder.impl;

import de.norrerex.atlantis.util.placeholder.AtlantisPlaceholderExtension;
import de.norrerex.atlantis.util.text.Text;

import java.util.UUID;

public interface PlaceholderProvider {

  <T> void register(String registry, String name, AtlantisPlaceholderExtension<T> extension, Class<T> type);
  <T> Text replace(T type, Text text);
  Text replace(UUID uuid, Text text);

}
