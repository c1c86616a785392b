/*
 * Text variant whose overridden operations leave the instance as it is: each builds and returns a
 * new ImmutableText from the current value, so callers must use the returned object.
 */
package de.norrerex.atlantis.util;

import net.minecraft.util.text.ITextComponent;

/**
 * @see Text
 */
public class ImmutableText extends Text {

    protected ImmutableText(String value) {
        super(value);
    }

    public static ImmutableText of(String string) {
        return new ImmutableText(string);
    }

    public static ImmutableText of(ITextComponent component) {
        return of(component.getString());
    }

    public static ImmutableText empty() {
        return new ImmutableText("");
    }

    @Override
    public Text set(String string) {
        return of(string);
    }

    @Override
    public Text clear() {
        return empty();
    }

    @Override
    public Text append(Object string) {
        // Uses string concatenation, so a null argument becomes "null"; for example
        // of("a").append(1) returns a new text "a1".
        return of(get() + string);
    }

    @Override
    public Text prepend(Object string) {
        return of(string + get());
    }

    @Override
    public Text set(Text string) {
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
