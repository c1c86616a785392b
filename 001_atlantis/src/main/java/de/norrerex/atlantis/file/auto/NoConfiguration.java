/*
 * Empty Configuration implementation, used as AtlantisConfig's default storage provider class.
 */
package de.norrerex.atlantis.file.auto;

import de.norrerex.atlantis.file.datatypes.Configuration;

public final class NoConfiguration implements Configuration {}
