package de.norrerex.atlantis.file.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * Used to tell the API that this is a configuration that should be remapped as lang configuration.
 * The configuration's fields of type {@link String} are mapped by field name.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Lang {}
