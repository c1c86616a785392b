// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** A small SNBT reader: compounds, lists, typed arrays, quoted and bare strings, numbers with their suffixes. */
public class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String in;
    private int pos;

    private TagParser(String in) { this.in = in; }

    /** parseTag: the text must hold one compound and nothing after it. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.pos < text.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        // Each call makes a new exception type with a plain English message, unlike the game's
        // parser, which throws shared translated types, so comparing getType() against one of them
        // never matches.
        return new CommandSyntaxException(new SimpleCommandExceptionType(new LiteralMessage(message)), new LiteralMessage(message), in, pos);
    }

    private void skipWhitespace() {
        while (pos < in.length() && Character.isWhitespace(in.charAt(pos))) pos++;
    }

    private boolean canRead() { return pos < in.length(); }

    private char peek() { return in.charAt(pos); }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead() || peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private boolean hasElementSeparator() {
        skipWhitespace();
        if (canRead() && peek() == ',') {
            pos++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) throw error("Expected value");
        char c = peek();
        if (c == '{') return readCompound();
        if (c == '[') return readListOrArray();
        if (c == '"' || c == '\'') return StringTag.m_129297_(readQuoted());
        String bare = readBare();
        if (bare.isEmpty()) throw error("Expected value");
        return typed(bare);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            int start = pos;
            String key = readKey();
            if (key.isEmpty()) {
                pos = start;
                throw error("Expected key");
            }
            expect(':');
            tag.m_128365_(key, readValue());
            if (!hasElementSeparator()) break;
            if (!canRead()) throw error("Expected key");
        }
        expect('}');
        return tag;
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        if (pos + 2 < in.length() && in.charAt(pos + 2) == ';' && "BIL".indexOf(in.charAt(pos + 1)) >= 0) {
            char type = in.charAt(pos + 1);
            pos += 3;
            List<Number> values = new ArrayList<>();
            skipWhitespace();
            while (canRead() && peek() != ']') {
                Tag value = readValue();
                // Any numeric element is accepted and narrowed in this stub, so [B;300] stores 44
                // and [I;1.5d] stores 1, while the game throws unless each element has the array's
                // own type.
                if (!(value instanceof NumericTag number)) throw error("Invalid array element");
                values.add(number.getAsNumber());
                if (!hasElementSeparator()) break;
            }
            expect(']');
            if (type == 'B') {
                byte[] array = new byte[values.size()];
                for (int i = 0; i < array.length; i++) array[i] = values.get(i).byteValue();
                return new ByteArrayTag(array);
            }
            if (type == 'I') return new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
            return new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
        }
        expect('[');
        ListTag list = new ListTag();
        skipWhitespace();
        while (canRead() && peek() != ']') {
            Tag value = readValue();
            try {
                list.add(value);
            } catch (UnsupportedOperationException e) {
                // The cursor in this error lies after the rejected value, while the game's parser
                // moves it back to where the value began.
                throw error("Can't insert " + value.m_7060_() + " into list of " + list.m_7264_());
            }
            if (!hasElementSeparator()) break;
        }
        expect(']');
        return list;
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) return "";
        char c = peek();
        return c == '"' || c == '\'' ? readQuoted() : readBare();
    }

    private String readBare() {
        int start = pos;
        while (canRead() && isBareChar(peek())) pos++;
        return in.substring(start, pos);
    }

    private static boolean isBareChar(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = in.charAt(pos++);
        StringBuilder builder = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = in.charAt(pos++);
            if (escaped) {
                if (c != quote && c != '\\') {
                    pos--;
                    throw error("Invalid escape sequence '" + c + "' in quoted string");
                }
                builder.append(c);
                escaped = false;
            } else if (c == '\\') escaped = true;
            else if (c == quote) return builder.toString();
            else builder.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private static Tag typed(String text) {
        try {
            if (FLOAT.matcher(text).matches()) return FloatTag.valueOf(Float.parseFloat(text.substring(0, text.length() - 1)));
            if (BYTE.matcher(text).matches()) return ByteTag.valueOf(Byte.parseByte(text.substring(0, text.length() - 1)));
            if (LONG.matcher(text).matches()) return LongTag.valueOf(Long.parseLong(text.substring(0, text.length() - 1)));
            if (SHORT.matcher(text).matches()) return ShortTag.valueOf(Short.parseShort(text.substring(0, text.length() - 1)));
            if (INT.matcher(text).matches()) return IntTag.valueOf(Integer.parseInt(text));
            if (DOUBLE.matcher(text).matches()) return DoubleTag.valueOf(Double.parseDouble(text.substring(0, text.length() - 1)));
            if (DOUBLE_NO_SUFFIX.matcher(text).matches()) return DoubleTag.valueOf(Double.parseDouble(text));
            if ("true".equalsIgnoreCase(text)) return ByteTag.valueOf((byte) 1);
            if ("false".equalsIgnoreCase(text)) return ByteTag.valueOf((byte) 0);
        } catch (NumberFormatException ignored) {
            // Out of range for its type: kept as a string, as the game does.
        }
        return StringTag.m_129297_(text);
    }
}
