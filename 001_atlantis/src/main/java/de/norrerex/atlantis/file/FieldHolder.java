/*
 * Pairs a reflected field with the Type that ReflectionUtils reports for it, computed once at
 * construction; the JSON decoder passes getType to Gson when reading a column.
 */
package de.norrerex.atlantis.file;

import de.norrerex.atlantis.util.java.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class FieldHolder {

    private final Field field;
    private final Type type;

    private FieldHolder(Field field) {
        this.field = field;
        type = ReflectionUtils.getTypeForField(field);
    }

    public Field getField() {
        return this.field;
    }

    public Type getType() {
        return this.type;
    }

    public static FieldHolder of(Field field) {
        return new FieldHolder(field);
    }

}
