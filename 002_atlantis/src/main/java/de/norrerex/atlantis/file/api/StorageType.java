/*
 * Marker annotation without members, placed on types and kept at runtime for reflection.
 */
package de.norrerex.atlantis.file.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StorageType {}
