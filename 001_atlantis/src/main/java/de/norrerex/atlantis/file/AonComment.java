/*
 * Runtime annotation holding comment lines for a configuration class or field. AonCommenter prints
 * each line behind indents[i] '#' marks.
 */
package de.norrerex.atlantis.file;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@Documented
public @interface AonComment {
    String[] value();
    int[] indents() default { 1 };
}
