/*
 * Gson serializer and deserializer that store an integer list as one compact string such as
 * "1-3,5". Deserializing splits on commas, expands each "a-b" range and keeps single values.
 * Serializing sorts the list and collapses each run of consecutive values into a range.
 */
package de.norrerex.atlantis.file.api.typeadapters;

import com.google.common.collect.Lists;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.List;

public class IntegerListTypeAdapter implements JsonSerializer<List<Integer>>, JsonDeserializer<List<Integer>> {
    /**
     * Gives the generic List<Integer> type, which Gson needs when registering this adapter.
     */
    public static final TypeToken<List<Integer>> TYPE_TOKEN = new TypeToken<List<Integer>>() {};

    @Override
    public List<Integer> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();
        String[] intArr = value.split(",");
        List<Integer> ints = Lists.newArrayList();
        for (String s : intArr) {
            // An entry that fails to parse, such as "x", is dropped without an error.
            try {
                // A "-" at the start is a sign, so "-3" is one value and "-5--3" is a range.
                if (s.indexOf('-', 1) > 0) {
                    // Splits only on a "-" that follows a digit, so "-5--3" gives -5 and -3 and
                    // the loop adds -5, -4 and -3. A reversed range such as "5-3" adds nothing.
                    String[] r = s.split("(?<=\\d)-");
                    for (int i = Integer.parseInt(r[0]); i <= Integer.parseInt(r[1]); i++) ints.add(i);
                    continue;
                }
                ints.add(Integer.parseInt(s));
            } catch (Exception e) {}
        }
        return ints;
    }

    @Override
    public JsonElement serialize(List<Integer> src, Type typeOfSrc, JsonSerializationContext context) {
        // Sorts the caller's list in place, so that list must be mutable.
        src.sort(Comparator.comparingInt(i1 -> i1));
        StringBuilder builder = new StringBuilder();
        // check holds the last value of the current run, and range is true once that run has more
        // than one value.
        int check = 0;
        boolean range = false;
        for(int i : src) {
            // An empty builder marks the first element. An empty list therefore serializes to an
            // empty string.
            if (builder.length() == 0) {
                check = i;
                builder.append(i);
                continue;
            }
            // Trace for [1,2,3,5]: 1 is written, 2 and 3 extend the run, and 5 closes it as "1-3"
            // before ",5" is added. A duplicate such as [2,2] is not check+1, so it gives "2,2".
            if (i == check + 1) {
                range = true;
                check = i;
                continue;
            }
            if (range) {
                builder.append("-").append(check);
                range = false;
            }
            builder.append(",").append(i);
        }
        // Closes a run that reaches the last element.
        if (range) builder.append("-").append(check);
        return new JsonPrimitive(builder.toString());
    }
}
