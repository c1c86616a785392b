/*
 * Holds a text made of literal pieces and unfilled slots, then fills the slots in order to produce
 * a final String. A Builder collects pieces in a list where null marks a slot, and build turns
 * that list into a String array plus a boolean order array in which true means "next literal" and
 * false means "slot". A text with one literal and no slots is kept in a single-element form whose
 * order array is null. replace(String, IncompleteString) splices another template into a literal,
 * and complete walks the order array, consuming literals and caller-supplied values.
 */
package de.norrerex.atlantis.util.text;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

public class IncompleteString {
    private final String[] strings;
    private final boolean[] order;
    /**
     * True exactly when order is null; strings then holds one element and there are no slots.
     */
    private final boolean wrapper;

    private IncompleteString(String[] strings, boolean[] order) {
        this.strings = strings;
        this.order = order;
        this.wrapper = order == null;
    }

    /**
     * The arrays are copied because replace(CharSequence, CharSequence) writes into strings in
     * place, so edits to the copy must not reach this instance.
     */
    public IncompleteString copy() {
        if (wrapper) return new IncompleteString(new String[]{strings[0]}, null);
        String[] strings = new String[this.strings.length];
        boolean[] order = new boolean[this.order.length];
        System.arraycopy(this.strings, 0, strings, 0, this.strings.length);
        System.arraycopy(this.order, 0, order, 0, this.order.length);
        return new IncompleteString(strings, order);
    }

    /**
     * Rewrites every literal in place and returns this, not a new instance; slots are untouched
     * because they have no entry in strings.
     */
    public IncompleteString replace(CharSequence target, CharSequence replacement) {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = strings[i].replace(target, replacement);
        }
        return this;
    }

    /**
     * Returns a new instance and leaves this one unchanged. target goes to String.split, so it is
     * read as a regular expression, and the -1 limit keeps empty leading and trailing pieces. A
     * literal is rewritten only when target occurs in it exactly once: "Hi %p%!" split on "%p%"
     * gives ["Hi ", "!"], length 2, so the result is "Hi ", then the replacement's pieces, then
     * "!". With zero matches or several matches the literal is kept as it is.
     */
    public IncompleteString replace(String target, IncompleteString replacement) {
        IncompleteString.Builder builder = IncompleteString.builder();
        if (wrapper) {
            String[] split = this.strings[0].split(target, -1);
            if (split.length == 2) builder.string(split[0]).merge(replacement).string(split[1]);
            else builder.string(strings[0]);
        }
        else {
            int i = 0;
            // i advances only on true entries, because slots have no entry in strings.
            for (boolean order : this.order) {
                if (order) {
                    String[] split = strings[i].split(target, -1);
                    if (split.length == 2) builder.string(split[0]).merge(replacement).string(split[1]);
                    else builder.string(strings[i]);
                    i++;
                } else {
                    builder.placeholder();
                }
            }
        }
        return builder.build();
    }

    /**
     * Literals and values are interleaved in order. With order [true,false,true] and strings
     * ["a","c"], complete("b") gives "abc", while complete() gives "ac" because a slot with no
     * value left adds nothing; surplus values are ignored. The single-literal form returns its
     * literal whatever the arguments.
     */
    public String complete(String... placeholders) {
        if (wrapper) return strings[0];

        StringBuilder builder = new StringBuilder();
        int stringIndex = 0; int placeholderIndex = 0;
        for (boolean order : this.order) {
            if (order) builder.append(strings[stringIndex++]);
            else if (placeholders.length > placeholderIndex) builder.append(placeholders[placeholderIndex++]);
        }
        return builder.toString();
    }

    public static IncompleteString.Builder builder() {
        return new IncompleteString.Builder();
    }

    public static IncompleteString of(String string) {
        return new IncompleteString(new String[]{string}, null);
    }

    public static class Builder {
        /**
         * Pieces in insertion order, with null marking a slot; count tracks the non-null entries
         * so build can size the literal array.
         */
        private final List<String> strings = Lists.newArrayList();
        private int count = 0;

        private Builder() {

        }

        public boolean isEmpty() {
            return strings.isEmpty();
        }

        public Builder placeholder() {
            this.strings.add(null);
            return this;
        }

        public Builder string(String string) {
            this.strings.add(Objects.requireNonNull(string));
            this.count++;
            return this;
        }

        public Builder append(char c) {
            return this.append(String.valueOf(c));
        }

        /**
         * Joins onto the last literal when the list ends with one, otherwise starts a new literal.
         * Adjacent appends therefore form one piece, while a slot forces a new one.
         */
        public Builder append(String string) {
            if (this.isEmpty()) this.string(string);
            else {
                int i = this.strings.size() - 1;
                String s = this.strings.get(i);
                if (s == null) this.string(string);
                else this.strings.set(i, s + string);
            }
            return this;
        }

        /**
         * Copies the other template's literals and slots in order; its slots stay unfilled and are
         * filled by complete in their new positions.
         */
        public Builder merge(IncompleteString string) {
            if (string.order == null) this.string(string.strings[0]);
            else {
                int i = 0;
                for (boolean order : string.order) {
                    if (order) this.string(string.strings[i++]);
                    else this.placeholder();
                }
            }
            return this;
        }

        public IncompleteString build() {
            String[] strings = new String[this.count];
            boolean[] order = new boolean[this.strings.size()];
            // A lone literal becomes the single-element form. An empty builder falls through to
            // empty arrays, which complete turns into an empty result.
            if (this.strings.size() == 1 && this.strings.get(0) != null) return IncompleteString.of(this.strings.get(0));

            int s = 0;
            for (int i = 0; i < order.length; i++) {
                String string = this.strings.get(i);
                if (string == null) order[i] = false;
                else {
                    order[i] = true;
                    strings[s++] = string;
                }
            }

            return new IncompleteString(strings, order);
        }
    }
}
