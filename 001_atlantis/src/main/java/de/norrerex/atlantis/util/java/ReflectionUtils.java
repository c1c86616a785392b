/*
 * Reflection helpers that resolve a field's generic type for Gson, probe whether a class can be
 * loaded, and call a method while suppressing its failures.
 */
package de.norrerex.atlantis.util.java;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflectionUtils
{
    /**
     * Rebuilds the field's declared type as a Gson TypeToken type. Parameterized types keep their
     * arguments, so List<String> stays List<String>, and generic arrays keep their component type.
     * Any other type, such as a plain class or a type variable, falls back to field.getType().
     */
    public static Type getTypeForField(Field field)
    {
        Type type = field.getGenericType();

        if (type instanceof ParameterizedType)
        {
            ParameterizedType pType = (ParameterizedType)type;
            return TypeToken.getParameterized(pType.getRawType(), pType.getActualTypeArguments()).getType();
        }
        else if (type instanceof GenericArrayType)
        {
            return TypeToken.getArray(((GenericArrayType) type).getGenericComponentType()).getType();
        }
        return TypeToken.get(field.getType()).getType();
    }

    /**
     * Looks the class up without initialising it; false when it is missing or cannot be linked.
     */
    public static boolean doesClassExist(String name)
    {
        try
        {
            Class.forName(name, false, ReflectionUtils.class.getClassLoader());
            return true;
        }
        catch (ClassNotFoundException | LinkageError e)
        {
            return false;
        }
    }

    /**
     * Invokes the method and returns its result, or null when the call fails.
     */
    public static Object invokeSafely(Method method, Object target, Object... args)
    {
        try
        {
            return method.invoke(target, args);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
