/*
 * Holds a single String that chained calls edit in place: set, append, prepend and clear change
 * this instance and return it. replace, toLowerCase, toUpperCase, trim, copy and mutable return
 * new instances and leave this one unchanged. The CharSequence, comparison and query methods
 * delegate to the held value, so a Text can stand in wherever a plain string is read. format
 * passes the value to TextUtils.format, compile passes it to TextUtils.colorize to build a chat
 * component, and send compiles and hands that component to MessageUtils with the receivers.
 */
package de.norrerex.atlantis.util;

import java.io.Serializable;
import java.util.stream.IntStream;

import net.minecraft.command.ICommandSource;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;

public class Text implements Serializable, Comparable<String>, CharSequence {
    /**
     * The only state; of and the constructor accept null unchecked, and methods that call into the
     * value then throw NullPointerException.
     */
    private String value;

    protected Text(String value) {
        this.value = value;
    }

    public static Text of(String string) {
        return new Text(string);
    }

    public static Text of(ITextComponent component) {
        return of(component.getString());
    }

    public static Text empty() {
        return new Text("");
    }

    /**
     * The copy shares no state with this instance, so later set or append calls on one do not
     * reach the other.
     */
    public Text mutable() {
        return Text.of(get());
    }

    public Text immutable() {
        return ImmutableText.of(get());
    }

    public Text set(String string) {
        this.value = string;
        return this;
    }

    public Text clear() {
        this.value = "";
        return this;
    }

    /**
     * Uses string concatenation, so a null argument appends the four letters null and any other
     * object appends its toString.
     */
    public Text append(Object string) {
        this.value += string;
        return this;
    }

    public Text prepend(Object string) {
        this.value = string + this.value;
        return this;
    }

    /**
     * The argument is a regular expression, so "." matches every character, and trailing empty
     * pieces are dropped as String.split does.
     */
    public String[] split(String regex) {
        return this.value.split(regex);
    }

    /**
     * Takes the other instance's current string; later edits to that instance do not carry over,
     * since edits replace the reference.
     */
    public Text set(Text string) {
        this.value = string.value;
        return this;
    }

    public Text append(Text string) {
        this.value += string.value;
        return this;
    }

    public Text prepend(Text string) {
        this.value = string.value + this.value;
        return this;
    }

    public String[] split(Text regex) {
        return this.value.split(regex.value);
    }

    public boolean contains(CharSequence s) {
        return value.contains(s);
    }

    public boolean equalsIgnoreCase(String string) {
        return this.value.equalsIgnoreCase(string);
    }

    public boolean equalsIgnoreCase(Text string) {
        return this.value.equalsIgnoreCase(string.value);
    }

    public boolean isEmpty() {
        return value.isEmpty();
    }

    /**
     * Returns a new instance; the receiver keeps its old text.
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

    public String get() {
        return this.value;
    }

    /**
     * Numbered placeholders such as %1 are filled from args; the result is a new Text and this one
     * is not changed.
     */
    public Text format(Object... args) {
        return TextUtils.format(this.value, args);
    }

    public void send(ICommandSource... receivers) {
        MessageUtils.send(compile(), receivers);
    }

    public IFormattableTextComponent compile() {
        return compile(true);
    }

    /**
     * With the flag set, an empty value is overwritten with a single space on this instance, so
     * isEmpty returns false afterwards.
     */
    public IFormattableTextComponent compile(boolean ifEmptyAddSpace) {
        if (ifEmptyAddSpace && this.value.isEmpty()) this.value = " ";
        return TextUtils.colorize(this.value);
    }

    public Text copy() {
        return Text.of(this.value);
    }

    /**
     * Hashes like the held String, so a Text and an equal String land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // A Text equals another Text with the same string, and also equals a String with the same
        // characters.
        if (obj instanceof Text)
            return this.value.equals(((Text) obj).value);
        return this.value.equals(obj);
    }

    @Override
    public int length() {
        return value.length();
    }

    @Override
    public char charAt(int index) {
        return value.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return value.subSequence(start, end);
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public IntStream chars() {
        return value.chars();
    }

    @Override
    public IntStream codePoints() {
        return value.codePoints();
    }

    /**
     * Lexicographic comparison against a plain String, as String.compareTo orders it.
     */
    @Override
    public int compareTo(String s) {
        return this.value.compareTo(s);
    }
}
