// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Components here hold only literal text, read through text(); Minecraft's also carry
 * translatable, keybind, score, selector and NBT contents.
 */
public interface Component {
    /** The component's own text, without its siblings. */
    String text();

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** The own text followed by every sibling's text, as written (legacy section codes included). */
    default String getString() {
        StringBuilder builder = new StringBuilder(text());
        for (Component sibling : m_7360_()) builder.append(sibling.getString());
        return builder.toString();
    }

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent(""); }

    class Serializer {
        /** toJson */
        public static String m_130703_(Component component) { return toJsonTree(component).toString(); }

        private static JsonElement toJsonTree(Component component) {
            JsonObject object = new JsonObject();
            Style style = component.m_7383_();
            if (style.bold != null) object.addProperty("bold", style.bold);
            if (style.italic != null) object.addProperty("italic", style.italic);
            if (style.underlined != null) object.addProperty("underlined", style.underlined);
            if (style.strikethrough != null) object.addProperty("strikethrough", style.strikethrough);
            if (style.obfuscated != null) object.addProperty("obfuscated", style.obfuscated);
            if (style.color != null) object.addProperty("color", style.color.serialize());
            if (style.clickEvent != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", style.clickEvent.getAction().getName());
                click.addProperty("value", style.clickEvent.getValue());
                object.add("clickEvent", click);
            }
            if (style.hoverEvent != null) {
                JsonObject hover = new JsonObject();
                hover.addProperty("action", style.hoverEvent.getAction().getName());
                Object value = style.hoverEvent.getValue();
                if (value instanceof Component c) hover.add("contents", toJsonTree(c));
                object.add("hoverEvent", hover);
            }
            if (!component.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.m_7360_()) extra.add(toJsonTree(sibling));
                object.add("extra", extra);
            }
            object.addProperty("text", component.text());
            return object;
        }
    }
}
