/*
 * Field annotation naming allowed classes; SOURCE retention keeps it out of class files and
 * reflection.
 */
package de.norrerex.atlantis.file;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface AllowedTypes {
    Class<?>[] value();
}
