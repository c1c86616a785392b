/*
 * Text value with copy-on-write behaviour: each setter, clear, append and prepend override builds
 * and returns a new ImmutableText instead of changing this one. Callers must therefore use the
 * returned value, because the receiver's content stays the same.
 */
package de.norrerex.atlantis.util.text;

import net.minecraft.util.text.ITextComponent;

public class ImmutableText extends Text {

    protected ImmutableText(String value) {
        super(value);
    }

    public static ImmutableText of(String string) {
        return new ImmutableText(string);
    }

    public static ImmutableText of(ITextComponent component) {
        // Only the component's string form is kept.
        return ImmutableText.of(component.getString());
    }

    public static ImmutableText empty() {
        return new ImmutableText("");
    }

    @Override
    public Text set(String string) {
        return ImmutableText.of(string);
    }

    @Override
    public Text clear() {
        return empty();
    }

    @Override
    public Text append(Object string) {
        // Uses Java string concatenation, so of("ab").append(1) gives "ab1", and a null argument
        // adds the text "null".
        return ImmutableText.of(get() + string);
    }

    @Override
    public Text prepend(Object string) {
        return ImmutableText.of(string + get());
    }

    @Override
    public Text set(Text string) {
        // The Text overloads take the other value's string and pass it to the String versions, so
        // they also return new instances.
        return set(string.get());
    }

    @Override
    public Text append(Text string) {
        return append(string.get());
    }

    @Override
    public Text prepend(Text string) {
        return prepend(string.get());
    }
}
