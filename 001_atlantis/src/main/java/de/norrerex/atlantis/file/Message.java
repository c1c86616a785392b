/*
 * Holds a formattable text message plus an optional article placed in front and a plural suffix
 * placed after, and converts it to and from JSON through its nested Gson adapter. Instances are
 * mutable: withArticle, withPlural and both update methods change the object itself and return it
 * for chaining, so a Message shared between callers changes for all of them. get builds the final
 * text and passes it with its arguments to TextUtils.format.
 */
package de.norrerex.atlantis.file;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.norrerex.atlantis.util.text.Text;
import de.norrerex.atlantis.util.text.TextUtils;

import java.lang.reflect.Type;

public class Message {
    private Text.Immutable message;
    private String article = "";
    private String plural = "";

    private Message(Text message) {
        this.message = (Text.Immutable) message.immutable();
    }

    public static Message empty() {
        return new Message(Text.empty());
    }

    public static Message of(Text message) {
        return new Message(message);
    }

    /**
     * Any value becomes text through String.valueOf, so a null value yields the text "null".
     */
    public static <T> Message of(T message) {
        return new Message(Text.of(String.valueOf(message)));
    }

    public Message withArticle(String article) {
        this.article = article;
        return this;
    }

    public Message withPlural(String plural) {
        this.plural = plural;
        return this;
    }

    /**
     * Replacing only the text also clears article and plural, unlike the Message overload, which
     * copies all three fields.
     */
    public Message update(Text message) {
        this.message = (Text.Immutable) message.immutable();
        this.article = "";
        this.plural = "";

        return this;
    }

    public Message update(Message message) {
        this.message = message.message;
        this.article = message.article;
        this.plural = message.plural;

        return this;
    }

    /**
     * The article is joined with one space and the plural suffix is appended with none, and each
     * is added only when requested and non-empty. For message "egg", article "an" and plural "s",
     * (true, false) gives "an egg" and (false, true) gives "eggs".
     */
    public Text get(boolean withArticle, boolean withPlural, Object... args) {
        Text result = this.message;
        if (withArticle && !article.isEmpty()) {
            result = this.message.prepend(" ").prepend(this.article);
        }
        if (withPlural && !plural.isEmpty()) {
            result = result.append(this.plural);
        }

        return TextUtils.format(result, args);
    }

    public static class TypeAdapter implements JsonSerializer<Message>, JsonDeserializer<Message> {

        @Override
        public Message deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json.isJsonPrimitive()) {
                return Message.of(Text.of(json.getAsString()));
            }

            JsonObject object = json.getAsJsonObject();

            Message message = Message.of(Text.of(object.get("message").getAsString()));
            if (object.has("article")) {
                message.article = object.get("article").getAsString();
            }
            if (object.has("plural")) {
                message.plural = object.get("plural").getAsString();
            }

            return  message;
        }

        @Override
        public JsonElement serialize(Message src, Type typeOfSrc, JsonSerializationContext context) {
            // Plain messages are written as a bare JSON string, which deserialize reads back
            // through its primitive branch; otherwise all three keys are written, empty ones
            // included.
            if (src.article.isEmpty() && src.plural.isEmpty()) {
                return new JsonPrimitive(src.message.get());
            }

            JsonObject object = new JsonObject();
            object.addProperty("message", src.message.get());
            object.addProperty("article", src.article);
            object.addProperty("plural", src.plural);

            return object;
        }
    }
}
