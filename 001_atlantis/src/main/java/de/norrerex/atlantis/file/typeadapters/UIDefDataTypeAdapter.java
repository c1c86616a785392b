/*
 * Converts UIDef.Data entries to and from a JSON object with the keys index, page, action, item,
 * name and lore. Reading allows missing keys through a default for each key, and it hands item and
 * Text values back to the Gson context so the adapters registered for those types do the work.
 * Writing always emits all six keys, so an entry that has been saved no longer depends on those
 * defaults when it is read again.
 */
package de.norrerex.atlantis.file.typeadapters;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.norrerex.atlantis.ui.api.UIDef;
import de.norrerex.atlantis.util.item.ParsedItemStack;
import de.norrerex.atlantis.util.java.JsonUtils;
import de.norrerex.atlantis.util.text.Text;

import java.lang.reflect.Type;
import java.util.List;

import net.minecraft.item.Items;

public class UIDefDataTypeAdapter implements JsonSerializer<UIDef.Data>, JsonDeserializer<UIDef.Data> {

    @Override
    public UIDef.Data deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        // Defaults for absent keys are index 0, page -1, action empty, a ParsedItemStack built
        // from Items.field_190931_a and an empty Text name, so {"index":4} reads as index 4, page
        // -1 and action "".
        int index = JsonUtils.getOrDefault(object, "index", int.class, 0, context);
        int page = JsonUtils.getOrDefault(object, "page", int.class, -1, context);
        String action = JsonUtils.getOrDefault(object, "action", String.class, "", context);
        ParsedItemStack item = JsonUtils.getOrDefault(object, "item", ParsedItemStack.class, ParsedItemStack.of(Items.field_190931_a), context);
        Text name = JsonUtils.getOrDefault(object, "name", Text.class, Text.empty(), context);
        List<Text> lore;
        // Lore is read element by element through the context as Text, and it keeps array order.
        // With no lore key the list is empty, so UIDef.Data.of receives a zero-length array rather
        // than null.
        if (object.has("lore")) lore = JsonUtils.deserializeList(object.getAsJsonArray("lore"), e -> context.<Text>deserialize(e, Text.class));
        else lore = Lists.newArrayList();

        return UIDef.Data.of(index, page, action, item, name, lore.toArray(new Text[0]));
    }

    @Override
    public JsonElement serialize(UIDef.Data src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("index", src.getIndex());
        object.addProperty("page", src.getPage());
        object.addProperty("action", src.getAction());
        // Item and name go through context.serialize, so the adapters registered for their types
        // decide their JSON form, and deserialize reads them back the same way.
        object.add("item", context.serialize(src.getItem()));
        object.add("name", context.serialize(src.getName()));

        JsonArray lore = new JsonArray();
        // Each lore line is serialized separately, keeping its order. An entry with no lore still
        // gets an empty array under the lore key.
        for (Text line : src.getLore()) {
            lore.add(context.serialize(line));
        }
        object.add("lore", lore);

        return object;
    }
}
