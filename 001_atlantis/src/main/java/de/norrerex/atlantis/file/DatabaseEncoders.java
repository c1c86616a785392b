/*
 * Maps SQL type names to pairs of value converters. An Encoder turns a Java value into the text
 * placed in a statement. A Decoder reads a column from a JDBC ResultSet and turns it into the
 * value a field takes. Both sit in two static maps keyed by the lowercased name; the static block
 * fills them with the built-in types, and callers may add or replace entries through register. The
 * Defaults and QuoteMarks constants supply the type names and quote strings that
 * DatabaseSerializable uses as its defaults.
 */
package de.norrerex.atlantis.file;

import com.google.common.collect.Maps;

import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.java.interfaces.SQLBiFunction;
import de.norrerex.atlantis.util.java.interfaces.TriFunction;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class DatabaseEncoders {

    /**
     * Quote strings offered for DatabaseSerializable.quoteMark, which defaults to SINGLE.
     */
    public static class QuoteMarks {
        public static final String
                NONE = "",
                SINGLE = "'",
                DOUBLE = "\"",
                BACKTICK = "`";

        private QuoteMarks() {
            ExceptionUtils.throwCannotInstantiateClassException();
        }
    }

    @SuppressWarnings("SameParameterValue")
    public static class Defaults {
        /**
         * Names used as keys for the converter maps; the three fixed-length varchar constants are
         * not registered keys themselves, only plain varchar is.
         */
        public static final String
                JSON = "json",
                STRING = "string",
                INT = "int",
                INTEGER = "integer",
                FLOAT = "float",
                SHORT = "short",
                DOUBLE = "double",
                LONG = "long",
                BIGINT = "bigint",
                BYTE = "byte",
                UUID = "uuid",

                BOOL = "bool",
                BOOLEAN = "boolean",

                TINYTEXT = "tinytext",
                TEXT = "text",
                MEDIUMTEXT = "mediumtext",
                LONGTEXT = "longtext",

                TINYBLOB = "tinyblob",
                BLOB = "blob",
                MEDIUMBLOB = "mediumblob",
                LONGBLOB = "longblob",

                VARCHAR_UUID = "varchar(36)",
                VARCHAR_USERNAME = "varchar(30)",
                VARCHAR_MAX = "varchar(65535)",
                VARCHAR = "varchar";

        /**
         * Builds a sized varchar name, e.g. varchar(30) gives "varchar(30)", the same text as
         * VARCHAR_USERNAME; such names find no converter unless registered under that exact text.
         */
        public static String varchar(int len) {
            return "varchar(" + len + ")";
        }

        private Defaults() {
            ExceptionUtils.throwCannotInstantiateClassException();
        }
    }

    private DatabaseEncoders() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    /**
     * Encoders and decoders are kept in separate maps but are always written together by register,
     * so a name present in one is present in the other.
     */
    private static final Map<String, Encoder<?>> ENCODERS = Maps.newHashMap();
    private static final Map<String, Decoder<?>> DECODERS = Maps.newHashMap();

    /**
     * Keys are lowercased so lookups ignore case, and registering a name again replaces both
     * earlier converters; a null name fails at toLowerCase.
     */
    public static void register(String name, Encoder<?> encoder, Decoder<?> decoder) {
        ENCODERS.put(name.toLowerCase(), encoder);
        DECODERS.put(name.toLowerCase(), decoder);
    }

    /**
     * Registers one shared pair under each given name; with no names nothing is stored.
     */
    public static void register(Encoder<?> encoder, Decoder<?> decoder, String... names) {
        for (String name : names) {
            register(name, encoder, decoder);
        }
    }

    /**
     * Returns an empty Optional for an unknown name, e.g. "INT" finds the int encoder but
     * "varchar(36)" finds none.
     */
    public static Optional<Encoder<?>> getEncoder(String name) {
        return Optional.ofNullable(ENCODERS.get(name.toLowerCase()));
    }

    public static Optional<Decoder<?>> getDecoder(String name) {
        return Optional.ofNullable(DECODERS.get(name.toLowerCase()));
    }

    static {
        // These calls must follow the map fields above, because static initializers run in source
        // order and the maps would otherwise still be null. JSON goes through the Gson instance of
        // the given Config, and decoding uses the Type held by the FieldHolder.
        register(
                Defaults.JSON,
                new Encoder<>((config, field, data) -> config.getGson().toJson(data)),
                new Decoder<>(ResultSet::getString, (config, field, data) -> config.getGson().fromJson(data, field.getType()))
        );
        // Blob columns are read as raw bytes and handed back as the text they hold.
        register(
                new Encoder<>(),
                new Decoder<>(ResultSet::getBytes, (config, field, data) -> new String(data, StandardCharsets.UTF_8)),
                Defaults.TINYBLOB, Defaults.BLOB, Defaults.MEDIUMBLOB, Defaults.LONGBLOB
        );
        // Text types read the column as a string and return it unchanged.
        register(
                new Encoder<>(),
                new Decoder<>(ResultSet::getString),
                Defaults.STRING, Defaults.TINYTEXT, Defaults.TEXT, Defaults.MEDIUMTEXT, Defaults.LONGTEXT, Defaults.VARCHAR
        );
        // Numeric types use the JDBC getter of matching width, and the default encoder writes
        // String.valueOf, e.g. 42 becomes "42"; JDBC getters return 0 for SQL NULL, so a null
        // column decodes as zero.
        register(new Encoder<>(), new Decoder<>(ResultSet::getInt), Defaults.INT, Defaults.INTEGER);
        register(Defaults.FLOAT, new Encoder<>(), new Decoder<>(ResultSet::getFloat));
        register(Defaults.SHORT, new Encoder<>(), new Decoder<>(ResultSet::getShort));
        register(Defaults.DOUBLE, new Encoder<>(), new Decoder<>(ResultSet::getDouble));
        register(Defaults.LONG, new Encoder<>(), new Decoder<>(ResultSet::getLong));
        // bigint is read through getLong and widened, so a stored 42 comes back as BigInteger 42.
        register(Defaults.BIGINT, new Encoder<>(), new Decoder<>(ResultSet::getLong, (config, field, data) -> BigInteger.valueOf(data)));
        register(Defaults.BYTE, new Encoder<>(), new Decoder<>(ResultSet::getByte));
        // UUIDs are stored in their string form and parsed back with UUID.fromString.
        register(Defaults.UUID, new Encoder<>(), new Decoder<>(ResultSet::getString, (config, field, data) -> java.util.UUID.fromString(data)));
        // Booleans are written as "1" or "0"; the value must be a non-null Boolean, since the cast
        // or the unboxing throws otherwise.
        register(new Encoder<>((config, field, data) -> {
            Boolean b = (Boolean) data;
            return b ? "1" : "0";
        }), new Decoder<>(ResultSet::getBoolean, (config, field, data) -> data), Defaults.BOOL, Defaults.BOOLEAN);
    }

    public static class Encoder<T> {
        private final TriFunction<Config<?>, FieldHolder, T, String> encoder;

        /**
         * Default encoding is String.valueOf, so null becomes "null" and 3.5f becomes "3.5".
         */
        public Encoder() {
            this((config, field, data) -> String.valueOf(data));
        }

        public Encoder(TriFunction<Config<?>, FieldHolder, T, String> encoder) {
            this.encoder = encoder;
        }

        /**
         * The cast to T is unchecked and erased, so a value of the wrong type fails only where the
         * function uses it, as in the boolean encoder.
         */
        public String encode(Config<?> config, FieldHolder field, Object data) {
            return this.encoder.apply(config, field, (T) data);
        }
    }

    /**
     * Reading takes two steps: extract pulls the raw column value with a JDBC getter, then decode
     * turns that raw value into the field's value, with access to the config and field.
     */
    public static class Decoder<T> {
        private final SQLBiFunction<ResultSet, String, T> extractor;

        private final TriFunction<Config<?>, FieldHolder, T, ?> decoder;

        /**
         * Identity decoder: the extracted value is returned as is.
         */
        public Decoder(SQLBiFunction<ResultSet, String, T> extractor) {
            this(extractor, (config, field, data) -> data);
        }

        public Decoder(SQLBiFunction<ResultSet, String, T> extractor, TriFunction<Config<?>, FieldHolder, T, ?> decoder) {
            this.extractor = extractor;
            this.decoder = decoder;
        }

        /**
         * SQLExceptions from the getter reach the caller, e.g. for an unknown column label.
         */
        public T extract(ResultSet rs, String column) throws SQLException {
            return this.extractor.apply(rs, column);
        }

        /**
         * data is expected to come from extract on the same Decoder; the cast is unchecked, as in
         * Encoder.encode.
         */
        public Object decode(Config<?> config, FieldHolder field, Object data) {
            return this.decoder.apply(config, field, (T) data);
        }
    }
}
