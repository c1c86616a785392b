package de.norrerex.atlantis.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

/**
 *
 * A string class that stores incomplete strings.
 * What does this mean? This means you can store the parts without placeholders in the object and complete them later.
 * For example, let's say there's a String named 'Name: {PLACEHOLDER}'. Here, we can make an object like this:
 * {@code
 * IncompleteString string = IncompleteString.builder().string("Name: ").placeholder().build();
 * String test = string.complete("Atlantis");
 * System.out.println(test) => Name: Atlantis
 * }
 *
 */
public class IncompleteString {
    /**
     * Literal parts in order. Placeholders are not stored here.
     */
    private final String[] strings;
    /**
     * One flag per part: true takes the next literal from strings, false is a placeholder. A null
     * array marks a wrapper with exactly one literal.
     */
    private final boolean[] order;
    private final boolean wrapper;

    private IncompleteString(final String[] strings, final boolean[] order) {
        this.strings = strings;
        this.order = order;
        wrapper = order == null;
    }

    /**
     * Creates a mutable copy of this object.
     */
    public IncompleteString copy() {
        // The arrays are copied so replace(CharSequence, ...) on the copy leaves this object
        // alone.
        if (wrapper) return new IncompleteString(new String[]{strings[0]}, null);
        String[] strings = new String[this.strings.length];
        boolean[] order = new boolean[this.order.length];
        System.arraycopy(this.strings, 0, strings, 0, this.strings.length);
        System.arraycopy(this.order, 0, order, 0, this.order.length);
        return new IncompleteString(strings, order);
    }

    /**
     * Replaces sequences of characters in the stored strings with another character sequence.
     */
    public IncompleteString replace(final CharSequence target, final CharSequence replacement) {
        // Changes the literals in place, for wrappers too, and returns this.
        for(int i = 0; i < strings.length; i++) strings[i] = strings[i].replace(target, replacement);
        return this;
    }

    /**
     * Replaces the target (a regular expression) with the given incomplete string in every stored string
     * that contains it exactly once.
     */
    public IncompleteString replace(final String target, final IncompleteString replacement) {
        Builder builder = builder();
        if (wrapper) {
            // Limit -1 keeps trailing empty parts, so a match at the very end still gives two
            // parts. Example: "a{X}" split on "\\{X\\}" gives ["a", ""].
            String[] split = strings[0].split(target, -1);
            if (split.length == 2) builder.string(split[0]).merge(replacement).string(split[1]);
            else builder.string(strings[0]);
        } else {
            int i = 0;
            for(boolean bool : order) {
                if (bool) {
                    String[] split = strings[i].split(target, -1);
                    // Each literal is checked on its own. Placeholders of the replacement are
                    // spliced in between the two halves.
                    if (split.length == 2) builder.string(split[0]).merge(replacement).string(split[1]);
                    else builder.string(strings[i]);
                    i++;
                } else builder.placeholder();
            }
        }
        return builder.build();
    }

    /**
     * Combines the stored strings into one and adds the given arguments.
     */
    public String complete(final String... placeholders) {
        // A wrapper ignores all arguments.
        if (wrapper) return strings[0];
        StringBuilder builder = new StringBuilder();
        int stringIndex = 0;
        int placeholderIndex = 0;
        for(boolean bool : order) {
            if (bool) builder.append(strings[stringIndex++]);
            else if (placeholders.length > placeholderIndex) builder.append(placeholders[placeholderIndex++]);
        }
        return builder.toString();
    }

    /**
     * Creates an empty builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Wraps the given String as an IncompleteString.
     */
    public static IncompleteString of(final String string) {
        return new IncompleteString(new String[]{ string }, null);
    }

    /**
     * Builder to build an IncompleteString. This builder is mutable by default, so it doesn't generate a new copy when changing it.
     */
    public static class Builder {
        private final List<String> strings = Lists.newArrayList();
        /**
         * Counts literals only. It sizes the strings array in build.
         */
        private int count = 0;

        private Builder() {}

        /**
         * Returns whether the current builder is empty.
         */
        public boolean isEmpty() {
            return strings.isEmpty();
        }

        /**
         * Adds a placeholder to the current structure.
         */
        public Builder placeholder() {
            strings.add(null);
            return this;
        }

        /**
         * Adds a string to the current structure.
         */
        public Builder string(final String string) {
            strings.add(Objects.requireNonNull(string));
            count++;
            return this;
        }

        public Builder append(final char c) {
            return append(String.valueOf(c));
        }

        /**
         * Appends the string to the end of the last string. If the last object is a placeholder, adds the string as a new string.
         */
        public Builder append(final String string) {
            // Joins onto the last literal. If the builder is empty or ends in a placeholder, a new
            // literal is started.
            if (isEmpty()) string(string);
            else {
                int i = strings.size() - 1;
                String existing = strings.get(i);
                if (existing == null) string(string);
                else strings.set(i, existing + string);
            }
            return this;
        }

        /**
         * Merges another object into the existing structure.
         */
        public Builder merge(final IncompleteString string) {
            // A wrapper is merged as a single literal.
            if (string.order == null) string(string.strings[0]);
            else {
                int i = 0;
                for(boolean bool : string.order) {
                    if (bool) string(string.strings[i++]);
                    else placeholder();
                }
            }
            return this;
        }

        public IncompleteString build() {
            String[] strings = new String[count];
            boolean[] order = new boolean[this.strings.size()];

            // A single literal collapses to a wrapper. An empty builder yields empty arrays, which
            // complete turns into "".
            if (this.strings.size() == 1 && this.strings.get(0) != null) return IncompleteString.of(this.strings.get(0));
            int stringIndex = 0;
            for(int i = 0; i < order.length; i++) {
                String string = this.strings.get(i);
                if (string == null) order[i] = false;
                else {
                    order[i] = true;
                    strings[stringIndex++] = string;
                }
            }

            return new IncompleteString(strings, order);
        }
    }
}
