package de.norrerex.atlantis.util;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Turns a field's declared generic type into a Gson Type that keeps its type arguments.
 */
public class ReflectionUtils
{
    public static Type getTypeForField(Field field)
    {
        Type type = field.getGenericType();

        if (type instanceof ParameterizedType)
        {
            ParameterizedType pType = (ParameterizedType)type;
            // The type is rebuilt from the raw type and its arguments, so List<String> stays
            // List<String>.
            return TypeToken.getParameterized(pType.getRawType(), pType.getActualTypeArguments()).getType();
        }
        else if (type instanceof GenericArrayType)
        {
            return TypeToken.getArray(((GenericArrayType) type).getGenericComponentType()).getType();
        }
        // Plain classes, and fields typed by a type variable, fall back to the erased class.
        return TypeToken.get(field.getType()).getType();
    }
}
