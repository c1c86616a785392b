/*
 * Converts a UIDef to and from a JSON object holding rows, a title, a data array of UIDef.Data
 * entries and a lists array of integer slot ranges. Deserializing builds the definition with
 * UIDef.of and then applies each slot range in array order through withSlotRange. Serializing
 * always writes the lists key, even though reading treats it as optional.
 */
package de.norrerex.atlantis.file.typeadapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.norrerex.atlantis.ui.api.UIDef;
import de.norrerex.atlantis.util.java.JsonUtils;
import de.norrerex.atlantis.util.text.Text;

import java.lang.reflect.Type;
import java.util.List;

public class UIDefTypeAdapter implements JsonSerializer<UIDef>, JsonDeserializer<UIDef> {

    @Override
    public UIDef deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        // Rows, title and data are read without a presence check. A missing rows or data key
        // leaves a null that fails on the next call with a NullPointerException.
        int rows = object.getAsJsonPrimitive("rows").getAsInt();
        Text title = context.deserialize(object.get("title"), Text.class);
        JsonArray data = object.getAsJsonArray("data");
        UIDef.Data[] dataArray = new UIDef.Data[data.size()];
        // Entries keep their array order. Each one goes through the context, so the registered
        // UIDef.Data adapter fills its per-key defaults.
        int i = 0; for (JsonElement e : data) dataArray[i++] = context.deserialize(e, UIDef.Data.class);
        UIDef def = UIDef.of(rows, title, dataArray);
        if (object.has("lists")) {
            // Each inner array is read with the type from NumberListTypeAdapter.INTEGER.getType(),
            // the same type passed when writing at the end of serialize, so slot ranges go through
            // one adapter in both directions.
            List<List<Integer>> lists = JsonUtils.deserializeList(object.getAsJsonArray("lists"), e -> context.<List<Integer>>deserialize(e, NumberListTypeAdapter.INTEGER.getType()));
            for (List<Integer> list : lists) def.withSlotRange(list);
        }
        return def;
    }

    @Override
    public JsonElement serialize(UIDef src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("rows", src.getRows());
        object.add("title", context.serialize(src.getTitle()));
        JsonArray array = new JsonArray();
        // Each data element is serialized through the context by its runtime type, so every
        // element is written by whichever adapter is registered for that type.
        for (Object data : src.getData()) array.add(context.serialize(data));
        object.add("data", array);
        object.add("lists", JsonUtils.serializeList(src.getSlotRanges(), list -> context.serialize(list, NumberListTypeAdapter.INTEGER.getType())));
        return object;
    }
}
