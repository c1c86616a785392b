/*
 * Runtime-retained marker annotation that can only be placed on types and is itself marked
 * deprecated.
 */
package de.norrerex.atlantis.file;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Deprecated
public @interface Lang {
}
