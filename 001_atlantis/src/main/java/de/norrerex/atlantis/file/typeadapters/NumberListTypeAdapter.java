/*
 * Converts lists of whole or other numbers between Java and JSON for Gson, with one shared
 * instance per supported number type. Reading accepts either a JSON array, with each element
 * handed to the Gson context, or one string such as "1-3,5,7", which is split on commas, with
 * ranges expanded for whole-number types. Values read from a string come back in a
 * CompactJsonArrayList, and only that list type is written back as a sorted, range-collapsed
 * string, so a list keeps its form through a read and write.
 */
package de.norrerex.atlantis.file.typeadapters;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import de.norrerex.atlantis.util.java.CompactJsonArrayList;
import de.norrerex.atlantis.util.java.JsonUtils;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public class NumberListTypeAdapter<T extends Number> implements JsonSerializer<List<T>>, JsonDeserializer<List<T>>
{
    /**
     * Types whose values are whole numbers; only these get "a-b" ranges expanded on read and
     * collapsed on write.
     */
    protected static final Set<Class<?>> CARDINALS = Sets.newHashSet(Integer.class, Short.class, Byte.class, Long.class, BigInteger.class, AtomicInteger.class, AtomicLong.class);
    public static final NumberListTypeAdapter<Integer> INTEGER = new NumberListTypeAdapter<>(Integer.class, Integer::parseInt, Long::intValue, String::valueOf);
    public static final NumberListTypeAdapter<Long> LONG = new NumberListTypeAdapter<>(Long.class, Long::parseLong, a -> a, String::valueOf);
    public static final NumberListTypeAdapter<Short> SHORT = new NumberListTypeAdapter<>(Short.class, Short::parseShort, Long::shortValue, String::valueOf);
    public static final NumberListTypeAdapter<Byte> BYTE = new NumberListTypeAdapter<>(Byte.class, Byte::parseByte, Long::byteValue, String::valueOf);
    /**
     * Decodes through Long.parseLong, so a string value beyond the long range fails and is dropped
     * like any other bad entry.
     */
    public static final NumberListTypeAdapter<BigInteger> BIG_INTEGER = new NumberListTypeAdapter<>(BigInteger.class, s -> BigInteger.valueOf(Long.parseLong(s)), BigInteger::valueOf, String::valueOf);
    public static final NumberListTypeAdapter<AtomicInteger> ATOMIC_INTEGER = new NumberListTypeAdapter<>(AtomicInteger.class, s -> new AtomicInteger(Integer.parseInt(s)), l -> new AtomicInteger(l.intValue()), a -> String.valueOf(a.get()));
    public static final NumberListTypeAdapter<AtomicLong> ATOMIC_LONG = new NumberListTypeAdapter<>(AtomicLong.class, s -> new AtomicLong(Long.parseLong(s)), AtomicLong::new, a -> String.valueOf(a.get()));

    private final Class<T> type;
    private final Function<String, T> decoder;
    /**
     * Turns each long counter of an expanded range back into the element type.
     */
    private final Function<Long, T> converter;
    private final Function<T, String> encoder;
    private final boolean cardinal;
    private final TypeToken<?> typeToken;

    public NumberListTypeAdapter(Class<T> type, Function<String, T> decoder, Function<Long, T> converter, Function<T, String> encoder)
    {
        this.type = type;
        this.decoder = decoder;
        this.converter = converter;
        this.encoder = encoder;
        this.cardinal = CARDINALS.contains(type);
        // Parameterized List of the element type, built once; getType exposes it as a reflection
        // Type.
        this.typeToken = TypeToken.getParameterized(List.class, type);
    }

    public TypeToken<?> getTypeToken()
    {
        return this.typeToken;
    }

    public Type getType()
    {
        return this.getTypeToken().getType();
    }

    @Override
    public List<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        if (json.isJsonArray())
        {
            return JsonUtils.deserializeList(json.getAsJsonArray(), element -> (T) context.deserialize(element, this.type));
        }

        if (json.isJsonPrimitive())
        {
            // A bare JSON number is a primitive too, so 5 reads as "5" and yields a one-element
            // list.
            String value = json.getAsString();
            // Entries are not trimmed, so " 4" fails to parse and is dropped; an empty string
            // gives one empty entry, which also fails, so "" reads as an empty list.
            String[] array = value.split(",");
            // Returning this list type is what makes serialize write the values back as a compact
            // string.
            List<T> values = new CompactJsonArrayList<>(array.length);

            for (String s : array)
            {
                // An entry that throws is skipped and the rest are kept, so "1,x,3" reads as [1,
                // 3]; "3-" splits into a single part, the missing upper bound throws, and nothing
                // is added.
                try
                {
                    // Cardinal entries like "3-7" expand to every value in the range
                    if (this.cardinal && s.indexOf('-', 1) > 0)
                    {
                        // Splits only at a hyphen that follows a digit, and the search above
                        // starts at index 1, so a leading minus is a sign: "-5--2" becomes ["-5",
                        // "-2"] and expands to -5, -4, -3, -2.
                        String[] r = s.split("(?<=\\d)-");
                        // Both ends are inclusive, so "3-7" adds 3, 4, 5, 6, 7; a reversed range
                        // such as "7-3" adds nothing.
                        for (long i = this.decoder.apply(r[0]).longValue(); i <= this.decoder.apply(r[1]).longValue(); i++)
                        {
                            values.add(this.converter.apply(i));
                        }
                    }
                    else
                    {
                        values.add(this.decoder.apply(s));
                    }
                }
                catch (Exception ignored) {}
            }

            return values;
        }

        // A JSON object or any other non-array, non-primitive input gives an empty list, not null.
        return Lists.newArrayList();
    }

    @Override
    public JsonElement serialize(List<T> src, Type typeOfSrc, JsonSerializationContext context)
    {
        if (src instanceof CompactJsonArrayList)
        {
            // Compact form: sorted, comma-separated, consecutive cardinal values collapsed into ranges
            src.sort(null);
            StringBuilder builder = new StringBuilder();
            // Last value written or absorbed into the open run; with range it tells which value
            // closes the run.
            long check = 0;
            boolean range = false;

            for (T i : src)
            {
                if (builder.length() == 0)
                {
                    check = i.longValue();
                    builder.append(this.encoder.apply(i));
                    continue;
                }

                // A value exactly one above the last extends the run without writing anything;
                // duplicates do not, so [3, 3] writes "3,3".
                if (this.cardinal && i.longValue() == check + 1)
                {
                    range = true;
                    check = i.longValue();
                    continue;
                }

                if (range)
                {
                    // Closes the run with its last value, written as a long rather than through
                    // the encoder; [5, 1, 2, 3, 7] sorts to 1, 2, 3, 5, 7 and writes "1-3,5,7".
                    builder.append("-").append(check);
                    range = false;
                }

                builder.append(",").append(this.encoder.apply(i));
                check = i.longValue();
            }

            // A run still open after the loop has not been written yet, so its end is added here.
            if (range)
            {
                builder.append("-").append(check);
            }

            return new JsonPrimitive(builder.toString());
        }

        // Any other list type is written as a plain JSON array of numbers.
        return JsonUtils.serializeList(src, JsonPrimitive::new);
    }
}
