package de.norrerex.atlantis.file;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field stored in a SQL column. It is kept at runtime for reflection and read at compile
 * time by DatabaseSerializableValidator. The default type "json" matches
 * DatabaseEncoders.Defaults.JSON.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Documented
public @interface DatabaseSerializable {
    /**
     * The SQL type to use for this field.
     *
     * @see DatabaseEncoders
     */
    String type() default DatabaseEncoders.Defaults.JSON;

    /**
     * Specifies the quote mark to use for surrounding this field.<br>
     * This value can be any string, but will be single-quotes by
     * default.
     *
     * @see DatabaseEncoders.QuoteMarks
     */
    String quoteMark() default DatabaseEncoders.QuoteMarks.SINGLE;

    /**
     * The encoder to use for this field.
     *
     * @see DatabaseEncoders
     */
    String encoder() default DatabaseEncoders.Defaults.JSON;

    /**
     * Whether this field is a primary key.
     */
    boolean primaryKey() default false;

    /**
     * Whether this field is an auto-incrementing key.
     */
    boolean autoIncrement() default false;

    /**
     * Whether this field is a unique key.
     */
    boolean uniqueKey() default false;

    /**
     * Makes this field non-nullable.
     */
    boolean notNull() default true;
}
