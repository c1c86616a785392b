/*
 * Builds a reflective Gson codec for one class. Each registered name pairs a JSON key with a
 * declared field and the Type used to convert it. Only names whose field's generic type equals
 * that Type are kept. deserialize creates an instance through the supplier and fills each kept
 * field whose key is present, while serialize writes each kept field into a JsonObject it is
 * given. Registration methods return the codec so calls can be chained after of(...).
 */
package de.norrerex.atlantis.util.codec;

import com.google.common.collect.Maps;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;

import de.norrerex.atlantis.AtlantisLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class SimpleCodec<T> {
    private final String id;
    private final Class<T> type;
    private final Supplier<T> supplier;
    /**
     * Holds the Type for each registered name, even when fetchField rejects it; fields holds only
     * the names that matched. Both are HashMaps, so JSON key order does not follow registration
     * order.
     */
    private final Map<String, Type> types = Maps.newHashMap();
    private final Map<String, Field> fields = Maps.newHashMap();

    private SimpleCodec(String id, Class<T> type, Supplier<T> supplier) {
        this.id = id;
        this.type = type;
        this.supplier = supplier;
    }

    /**
     * Uses the runtime class of the given object, so an instance of a subclass yields a codec for
     * that subclass.
     */
    public static <T> SimpleCodec<T> of(String id, T type) {
        return of(id, (Class<T>) type.getClass());
    }

    public static <T> SimpleCodec<T> of(String id, Class<T> type) {
        try {
            // The supplier calls the no-argument constructor on every deserialize; when creation
            // fails it logs and returns null.
            Constructor<T> constructor = type.getDeclaredConstructor();
            return new SimpleCodec<>(id, type, () -> {
                try {
                    return constructor.newInstance();
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    AtlantisLogger.error("SimpleCodec: Failed to create new instance of type {}", type);
                    return null;
                }
            });
        }
        catch (NoSuchMethodException e) {
            // Without a no-argument constructor the codec is still returned, with a supplier that
            // always yields null.
            AtlantisLogger.error("SimpleCodec: Failed to find constructor in type {}", type);
            return new SimpleCodec<>(id, type, () -> null);
        }
    }

    public static <T> SimpleCodec<T> of(String id, Class<T> type, Supplier<T> supplier) {
        return new SimpleCodec<>(id, type, supplier);
    }

    /**
     * Registers each field declared directly on the class, except transient ones and those of type
     * SimpleCodec. Using the field's own generic type makes the check in fetchField match.
     */
    public SimpleCodec<T> fromTypeFields() {
        for (Field field : type.getDeclaredFields()) {
            if (field.getType().equals(SimpleCodec.class) || Modifier.isTransient(field.getModifiers())) continue;
            this.with(field.getName(), field.getGenericType());
        }
        return this;
    }

    public SimpleCodec<T> withField(String name, Class<?> type) {
        this.types.put(name, type);
        this.fetchField(name);
        return this;
    }

    /**
     * Registers the array type of the element class, so String.class becomes String[].
     */
    public SimpleCodec<T> withArray(String name, Class<?> type) {
        this.types.put(name, type.arrayType());
        this.fetchField(name);
        return this;
    }

    public SimpleCodec<T> withList(String name, Class<?> type) {
        // Builds List<type> so Gson can convert the elements. It only matches a field declared
        // with exactly that parameterization.
        this.types.put(name, TypeToken.getParameterized(List.class, type).getType());
        this.fetchField(name);
        return this;
    }

    public SimpleCodec<T> withSet(String name, Class<?> type) {
        this.types.put(name, TypeToken.getParameterized(Set.class, type).getType());
        this.fetchField(name);
        return this;
    }

    public SimpleCodec<T> withMap(String name, Class<?> keyType, Class<?> valueType) {
        this.types.put(name, TypeToken.getParameterized(Map.class, keyType, valueType).getType());
        this.fetchField(name);
        return this;
    }

    public SimpleCodec<T> with(String name, Type type) {
        this.types.put(name, type);
        this.fetchField(name);
        return this;
    }

    /**
     * Keeps the field only when its generic type equals the registered Type; setAccessible lets
     * private fields be read and written. A mismatch or missing name is logged, and the name stays
     * out of fields.
     */
    private void fetchField(String name) {
        try {
            Field field = this.type.getDeclaredField(name);
            if (field.getGenericType().equals(this.types.get(name))) {
                field.setAccessible(true);
                this.fields.put(name, field);
            }
            else {
                AtlantisLogger.error("SimpleCodec: Failed to find matching field {} in type {}", name, this.type);
            }
        }
        catch (NoSuchFieldException e) {
            AtlantisLogger.error("SimpleCodec: Failed to find field {} in type {}", name, this.type);
        }
    }

    public String getID() {
        return this.id;
    }

    public T deserialize(JsonObject object, JsonDeserializationContext context) {
        T newInstance = this.supplier.get();
        for (Map.Entry<String, Field> entry : this.fields.entrySet()) {
            try {
                // Each field is read from the JSON key of the same name; a missing key leaves the
                // field as the supplier gave it. An IllegalAccessException skips that field silently.
                if (!object.has(entry.getKey())) continue;
                // Passing the registered Type lets Gson build typed collections and maps instead
                // of raw ones.
                entry.getValue().set(newInstance, context.deserialize(object.get(entry.getKey()), this.types.get(entry.getKey())));
            }
            catch (IllegalAccessException ignored) {
            }
        }
        return newInstance;
    }

    /**
     * Adds keys to the given object without clearing it, and writes no id.
     */
    public void serialize(T src, JsonObject object, JsonSerializationContext context) {
        for (Map.Entry<String, Field> entry : this.fields.entrySet()) {
            try {
                object.add(entry.getKey(), context.serialize(entry.getValue().get(src), this.types.get(entry.getKey())));
            }
            catch (IllegalAccessException ignored) {
            }
        }
    }
}
