/*
 * Wraps a String as a CharSequence and Comparable that can be edited in place and turned into a
 * chat component. The raw flag decides how compile builds that component: raw text goes unchanged
 * to Component.m_237113_, otherwise TextUtils.colorize interprets formatting markup. The Immutable
 * subclass answers every mutator with a new instance instead of changing itself. Builder assembles
 * markup with "&" style codes, hex colours and gradients. Both Gson adapters store only the
 * string, so the raw flag is not kept across serialization.
 */
package de.norrerex.atlantis.util.text;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.awt.Color;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.stream.IntStream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Text implements Serializable, Comparable<Text>, CharSequence {

    private String value;
    /**
     * Read only by compile; false means the value is run through TextUtils.colorize.
     */
    private boolean raw = false;

    protected Text(String value) {
        this.value = value;
    }

    public static Text of(String string) { return new Text(string); }

    public static Text of(Component component) { return Text.of(component.getString()); }

    public static Text empty() { return Text.of(""); }

    /**
     * Both mutable and immutable build fresh instances from the value, so the raw flag is back to
     * false in the result.
     */
    public Text mutable() { return Text.of(get()); }

    public Text immutable() { return Immutable.of(get()); }

    /**
     * Changes this instance and returns it, so a chained call on a shared Text affects every
     * holder; Immutable overrides this to return a copy instead.
     */
    public Text raw() {
        this.raw = true;
        return this;
    }

    public Text compiled() {
        this.raw = false;
        return this;
    }
    //UTILITY
    public Text set(String string) {
        this.value = string;
        return this;
    }

    public Text clear() {
        this.value = "";
        return this;
    }

    /**
     * Uses string concatenation, so a null argument adds the text "null".
     */
    public Text append(Object string) {
        this.value = this.value + string;
        return this;
    }

    public Text prepend(Object string) {
        this.value = string + this.value;
        return this;
    }

    /**
     * regex is a regular expression as in String.split, and trailing empty pieces are dropped.
     */
    public String[] split(String regex) {
        return this.value.split(regex);
    }

    public Text set(Text string) {
        this.value = string.value;
        return this;
    }

    public Text append(Text string) {
        this.value = this.value + string.value;
        return this;
    }

    public Text prepend(Text string) {
        this.value = string.value + this.value;
        return this;
    }

    public String[] split(Text regex) { return this.value.split(regex.value); }

    //NON-UTILITY

    public boolean contains(CharSequence s) {
        return this.value.contains(s);
    }

    public boolean equalsIgnoreCase(String string) {
        return this.value.equalsIgnoreCase(string);
    }

    public boolean equalsIgnoreCase(Text string) { return this.value.equalsIgnoreCase(string.value); }

    public boolean isEmpty() {
        return this.value.isEmpty();
    }

    /**
     * Unlike the mutators above, these return a new plain Text and leave this one unchanged, also
     * when called on Immutable, and the result has raw reset. toLowerCase and toUpperCase use the
     * default locale.
     */
    public Text replace(CharSequence target, CharSequence replacement) {
        return Text.of(this.value.replace(target, replacement));
    }

    public Text toLowerCase() {
        return Text.of(this.value.toLowerCase());
    }

    public Text toUpperCase() {
        return Text.of(this.value.toUpperCase());
    }

    public Text trim() {
        return Text.of(this.value.trim());
    }

    public boolean startsWith(String prefix) {
        return this.value.startsWith(prefix);
    }

    public boolean startsWith(String prefix, int offset) {
        return this.value.startsWith(prefix, offset);
    }

    public boolean endsWith(String suffix) {
        return this.value.endsWith(suffix);
    }

    public boolean startsWith(Text prefix) {
        return this.value.startsWith(prefix.value);
    }

    public boolean startsWith(Text prefix, int offset) {
        return this.value.startsWith(prefix.value, offset);
    }

    public boolean endsWith(Text suffix) {
        return this.value.endsWith(suffix.value);
    }

    //MAIN
    public String get() {
        return this.value;
    }

    /**
     * Formatting is delegated to TextUtils.format on the current value; this Text is not changed.
     */
    public Text format(Object... args) { return TextUtils.format(this.value, args); }

    /**
     * Compiles with the empty-to-space rule, then passes the component to MessageUtils.send.
     */
    public void send(CommandSource... receivers) {
        MessageUtils.send(this.compile(), receivers);
    }

    public MutableComponent compile() { return this.compile(true); }

    /**
     * With ifEmptyAddSpace, an empty value compiles as a single space, so an empty Text still
     * yields visible content.
     */
    public MutableComponent compile(boolean ifEmptyAddSpace) {
        String value = this.value;
        if (ifEmptyAddSpace && this.value.isEmpty()) value = " ";
        if (this.raw) return Component.m_237113_(value);
        return TextUtils.colorize(value);
    }

    /**
     * The result is always a plain mutable Text with raw false, even when called on Immutable.
     */
    public Text copy() { return Text.of(this.value); }

    public int hashCode() { return this.value.hashCode(); }

    /**
     * Matches another Text, Immutable included, or a String with the same characters. hashCode
     * uses the String hash, so both cases stay consistent with it.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Text) return this.value.equals(((Text) obj).value);
        return this.value.equals(obj);
    }

    //CHARSEQUENCE
    public int length() {
        return this.value.length();
    }

    public char charAt(int index) {
        return this.value.charAt(index);
    }

    public CharSequence subSequence(int start, int end) {
        return this.value.subSequence(start, end);
    }

    public String toString() { return this.value; }

    public IntStream chars() {
        return this.value.chars();
    }

    public IntStream codePoints() {
        return this.value.codePoints();
    }

    public int compareTo(Text text) { return this.value.compareTo(text.value); }

    public static class TypeAdapter implements JsonSerializer<Text>, JsonDeserializer<Text> {

        /**
         * json must be a JSON primitive; its string form becomes a mutable Text.
         */
        public Text deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            return Text.of(json.getAsJsonPrimitive().getAsString());
        }

        @Override
        public JsonElement serialize(final Text src, final Type typeOfSrc, final JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }

    }

    /**
     * Never changes its own value: each mutator returns a new Immutable, and raw and compiled
     * return a changed copy.
     */
    public static class Immutable extends Text {

        protected Immutable(String value) {
            super(value);
        }

        public static Text.Immutable of(String string) { return new Text.Immutable(string); }

        public static Text.Immutable of(Component component) { return Text.Immutable.of(component.getString()); }

        public static Text.Immutable empty() { return Text.Immutable.of(""); }

        /**
         * copy() is not overridden, so the returned object is a plain mutable Text carrying the
         * flag, while this instance stays unchanged.
         */
        public Text raw() {
            Text copy = this.copy();
            copy.raw = true;
            return copy;
        }

        public Text compiled() {
            Text copy = this.copy();
            copy.raw = false;
            return copy;
        }

        /**
         * Returns a new Immutable built from the argument and the receiver keeps its value, so
         * callers must use the return value.
         */
        public Text set(String string) {
            return Text.Immutable.of(string);
        }

        public Text clear() {
            return Text.Immutable.empty();
        }

        public Text append(Object string) {
            return Text.Immutable.of(this.get() + string);
        }

        public Text prepend(Object string) {
            return Text.Immutable.of(string + this.get());
        }

        /**
         * Text arguments go through the String overloads, so the result is also a new Immutable.
         */
        public Text set(Text string) { return this.set(string.get()); }

        public Text append(Text string) {
            return this.append(string.get());
        }

        public Text prepend(Text string) {
            return this.prepend(string.get());
        }

        public static class TypeAdapter implements JsonSerializer<Text.Immutable>, JsonDeserializer<Text.Immutable> {

            public Text.Immutable deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
                return Text.Immutable.of(json.getAsJsonPrimitive().getAsString());
            }

            @Override
            public JsonElement serialize(final Text.Immutable src, final Type typeOfSrc, final JsonSerializationContext context) {
                return new JsonPrimitive(src.toString());
            }

        }

    }

    public static Text.Builder builder() {
        return new Text.Builder();
    }

    public static class Builder {

        /**
         * Accumulates markup that build passes unchanged into the new Text.
         */
        private final StringBuilder text = new StringBuilder();

        /**
         * Any value is first converted with TextUtils.asText, and only its string is kept.
         */
        public <T> Text.Builder append(T text) {
            this.text.append(TextUtils.asText(text).get());
            return this;
        }

        /**
         * Each style adds "&" plus its string form without the first character. That part is
         * upper-cased with Locale.ROOT so the result does not depend on the default locale.
         */
        public Text.Builder style(ChatFormatting... styles) {
            for (ChatFormatting style : styles) this.append("&").append(style.toString().substring(1).toUpperCase(Locale.ROOT));
            return this;
        }

        /**
         * Masking with 0xFFFFFF drops the alpha byte before six hex digits are printed. For
         * example, new Color(255, 128, 0).getRGB() is 0xFFFF8000, giving "&#FF8000", followed by
         * any styles in brackets.
         */
        public Text.Builder color(Color color, ChatFormatting... styles) {
            return this.append("&").append("#").append(String.format("%06X", 0xFFFFFF & color.getRGB())).styleSet(styles);
        }

        public Text.Builder gradient(Color from, Color to, ChatFormatting... styles) {
            return this.append("&").append("#").append("@")
                    .append(String.format("%06X", 0xFFFFFF & from.getRGB())).append("-").append(String.format("%06X", 0xFFFFFF & to.getRGB())).styleSet(styles);
        }

        /**
         * Emits nothing when no styles are given; otherwise the style codes, converted as in
         * style, are written one after another inside square brackets.
         */
        private Text.Builder styleSet(ChatFormatting... styles) {
            if (styles.length > 0) {
                this.append("[");
                for (ChatFormatting style : styles) this.append(style.toString().substring(1).toUpperCase(Locale.ROOT));
                this.append("]");
            }
            return this;
        }

        public Text build() { return this.build(false); }

        /**
         * Each call snapshots the current content, so the builder can keep growing after a build.
         */
        public Text build(boolean immutable) { return immutable ? new Text.Immutable(this.text.toString()) : new Text(this.text.toString()); }

    }

}
