/*
 * Stores Data configurations in a MySQL database through a HikariCP connection pool, with one
 * table per configuration path. init must run before anything else: it checks the configuration
 * class, opens the pool, builds a Schema from the class's DatabaseSerializable fields, and has
 * Queries fill its SQL templates with the database, table and column lists. Reads, writes and
 * deletes then run on Atlantis.THREAD_POOL and report through CompletableFutures. Writes encode
 * each field into a template, and reads decode result-set columns into new instances that are
 * stored in the Config. Bulk writes and the read methods raise the Config's process count while
 * they run and lower it when they finish.
 */
package de.norrerex.atlantis.file.storage;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.ClassHolder;
import de.norrerex.atlantis.file.Config;
import de.norrerex.atlantis.file.DatabaseEncoders;
import de.norrerex.atlantis.file.DatabaseSerializable;
import de.norrerex.atlantis.file.FieldHolder;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.datatypes.Data;
import de.norrerex.atlantis.file.datatypes.NamedData;
import de.norrerex.atlantis.shade.com.zaxxer.hikari.HikariConfig;
import de.norrerex.atlantis.shade.com.zaxxer.hikari.HikariDataSource;
import de.norrerex.atlantis.util.text.IncompleteString;
import de.norrerex.atlantis.util.text.TextUtils;

import java.io.File;
import java.io.InvalidClassException;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Holds one pool and one schema, so an instance serves a single table; init sets both, and every
 * other operation relies on them.
 */
public class Database implements Storage {

    /**
     * Filled in by the constructors except for databaseName, which init adds just before the pool
     * is created from it.
     */
    private final HikariConfig config;
    /**
     * Null until init creates the pool, so getConnection and every read, write or delete require
     * init to have run first.
     */
    private HikariDataSource hikari;
    private Schema schema;

    /**
     * Its templates still hold %d, %t and similar tokens until init calls Queries.init with the
     * database name and schema.
     */
    private final Queries queries = new Queries();

    /**
     * Uses the defaults of minIdle 5, connection timeout 10000, idle timeout 600000 and leak
     * detection 600000.
     */
    public Database(String poolName, String ip, int port, String username, String password, int maxPoolSize, String... properties) {
        this(poolName, ip, port, username, password, 5, maxPoolSize, 10000, 600000, 600000, properties);
    }

    /**
     * Embeds the credentials in the JDBC URL and also passes serverName, port, user and password
     * as key=value properties, combined with the caller's entries by TextUtils.join.
     */
    public Database(String poolName, String ip, int port, String username, String password, int minIdle, int maxPoolSize,
                    int connectionTimeout, int idleTimeout, int leakDetection, String... properties) {
        this("jdbc:mysql://" + username + ":" + password + "@" + ip + ":" + port + "/", poolName, minIdle, maxPoolSize,
                connectionTimeout, idleTimeout, leakDetection, TextUtils.join(properties, "serverName=" + ip, "port=" + port,
                        "user=" + username, "password=" + password));
    }

    /**
     * Takes a ready JDBC URL and applies the same defaults as the host/port constructor.
     */
    public Database(String jdbc, String poolName, int maxPoolSize, String... properties) {
        this(jdbc, poolName, 5, maxPoolSize, 10000, 600000, 600000, properties);
    }

    /**
     * The timeouts are HikariCP values in milliseconds, so 10000 is ten seconds.
     */
    public Database(String jdbc, String poolName, int minIdle, int maxPoolSize, int connectionTimeout, int idleTimeout,
    int leakDetection, String... properties) {
        this.config = new HikariConfig();
        // A pool size of 0 or below is raised to 1, so the pool always allows at least one
        // connection.
        this.config.setMaximumPoolSize(Math.max(1, maxPoolSize));
        this.config.setMinimumIdle(minIdle);
        this.config.setPoolName(poolName);
        this.config.setJdbcUrl(jdbc);
        // Global properties from Settings are added first, so a caller property with the same key
        // replaces the global value.
        for (Map.Entry<String, String> property : Settings.getSettings().getHikariProperties().entrySet()) {
            this.config.addDataSourceProperty(property.getKey(), property.getValue());
        }
        for (String property : properties) {
            // Only entries with exactly one '=' are used: "useSSL=false" is added, while "a=b=c"
            // (three parts) and "flag" (one part) are skipped.
            String[] kv = property.split("=");
            if (kv.length == 2) {
                this.config.addDataSourceProperty(kv[0], kv[1]);
            }
        }
        this.config.setConnectionTimeout(connectionTimeout);
        this.config.setIdleTimeout(idleTimeout);
        this.config.setLeakDetectionThreshold(leakDetection);
        // init runs this query once after opening the pool, so a bad host or credentials fail
        // there with an SQLException.
        this.config.setConnectionTestQuery("SELECT 1");
    }

    /**
     * Validates the class, opens the pool, checks connectivity, builds the schema and queries,
     * then tries to create the database and table; the Config parameter shadows the HikariConfig
     * field, so this.config is the pool settings and config is the storage.
     */
    @Override
    public <T extends Configuration> void init(Config<T> config, String modID, String key, String path, Gson gson, T configuration, ClassHolder<T> classes)
            throws InvalidClassException, SQLException, NoSuchFieldException {
        Class<? extends Configuration> clazz = classes.getConfigurationClass();
        String originalModID = modID;
        // The resolved name from Settings becomes the database, while originalModID is kept for
        // the optional table prefix in Schema.
        modID = Settings.getSettings().getDatabaseName(modID);
        if (!(configuration instanceof Data)) {
            throw new InvalidClassException("Only data configuration types can be written to database");
        }
        // A field counts if the class declares it, whatever its access, or if it is public and
        // possibly inherited; the same check follows for name.
        try {
            clazz.getDeclaredField("uuid");
        } catch (NoSuchFieldException e1) {
            try {
                clazz.getField("uuid");
            } catch (NoSuchFieldException e2) {
                throw new NoSuchFieldException("Database data requires a uuid field");
            }
        }
        try {
            clazz.getDeclaredField("name");
        } catch (NoSuchFieldException e) {
            try {
                clazz.getField("name");
            } catch (NoSuchFieldException e2) {
                throw new NoSuchFieldException("Database data requires a name field");
            }
        }
        // Set only now, because the database name depends on the modID given to init.
        this.config.addDataSourceProperty("databaseName", modID);
        hikari = new HikariDataSource(this.config);
        // Errors here propagate out of init, unlike the CREATE statements below, which are only
        // logged.
        try (Connection connection = getConnection(); Statement stmt = createStatement(connection)) {
            stmt.execute(hikari.getConnectionTestQuery());
        }
        // The table name is the lowercased path, so "Players" and "players" map to the same table.
        schema = new Schema(originalModID, path.toLowerCase(), clazz);
        // Must run after the schema exists, because the column, name and value lists are built
        // from its elements.
        queries.init(modID, schema);
        // Each CREATE failure is logged at debug level and the next step still runs; a failure to
        // get a connection skips both and is logged as an error, and init then returns normally.
        try (Connection connection = getConnection()) {
            try (Statement stmt = createStatement(connection)) {
                stmt.execute(queries.prepare(queries.CREATE_DATABASE));
            } catch (SQLException e) {
                AtlantisLogger.debug("Database probably present already, skipping {}.", config.getName());
                AtlantisLogger.debug(e.getMessage());
            }
            try (Statement stmt = createStatement(connection)) {
                stmt.execute(queries.prepare(queries.CREATE_TABLE));
            } catch (SQLException e) {
                AtlantisLogger.debug("Table probably present already, skipping {}.", config.getName());
                AtlantisLogger.debug(e.getMessage());
            }
        } catch (SQLException e) {
            AtlantisLogger.error("SQL error when establishing connection, skipping {}.", config.getName());
            e.printStackTrace();
        }
    }

    /**
     * The pool is closed only on a dedicated server; on other distributions it is left open.
     */
    @Override
    public <T extends Configuration> void destruct(Config<T> config) {
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) hikari.close();
    }

    /**
     * Saves every cached entry by starting one writeSpecific per non-null value in the UUID map;
     * the result is true only if all of them reported true.
     */
    @Override
    public <T extends Configuration> CompletableFuture<Boolean> write(Config<T> config) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(false);
            return result;
        }
        // Only data containers are written; anything else completes with false at once.
        if (config.getConfigurationContainer().isData()) {
            // Raised before submitting and lowered in the allOf callback, so it counts the whole
            // batch, not each row.
            config.getProcessCount().incrementAndGet();
            Atlantis.THREAD_POOL.submit(() -> {
                List<CompletableFuture<Boolean>> writes = Lists.newArrayList();
                for (T out : config.getUUIDDataMap().values()) {
                    if (out != null) writes.add(writeSpecific(config, out));
                }
                // join cannot block here because allOf only completes after every write has
                // finished; an empty map completes at once with true.
                CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new)).whenComplete((v, err) -> {
                    config.getProcessCount().decrementAndGet();
                    result.complete(err == null && writes.stream().allMatch(CompletableFuture::join));
                });
            });
        } else {
            result.complete(false);
        }
        return result;
    }

    /**
     * Writes one entry as an upsert: INSERT_ELEMENT with its ON DUPLICATE KEY UPDATE clause, so an
     * existing row with the same key is overwritten instead of failing.
     */
    @Override
    public <T extends Configuration> CompletableFuture<Boolean> writeSpecific(Config<T> config, T data) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(false);
            return result;
        }
        Atlantis.THREAD_POOL.submit(() -> {
            // The empty key makes prepare append the update values instead of a key; see prepare
            // below for the argument order.
            String query = queries.prepare(queries.INSERT_ELEMENT, "", config, data, schema);
            try (Connection connection = getConnection(); Statement stmt = createStatement(connection)) {
                stmt.execute(query);
                result.complete(true);
            } catch (SQLException e) {
                AtlantisLogger.error("SQL error in writeSpecific: " + config.getName());
                e.printStackTrace();
                result.complete(false);
            }
        });
        return result;
    }

    /**
     * Replaces the cache with the table contents; skipNulls is not consulted here.
     */
    @Override
    public <T extends Configuration> CompletableFuture<Boolean> read(Config<T> config, boolean skipNulls) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(false);
            return result;
        }
        if (config.getConfigurationContainer().isData()) {
            // The cache is cleared before the asynchronous read starts, so it stays empty until
            // readAll has put the rows back.
            config.clearAll();
            readAll(config, null, null).whenComplete((read, err) -> result.complete(err == null && read));
        } else {
            result.complete(false);
        }
        return result;
    }

    /**
     * Loads every row into the Config; the result is true once the query has been processed, even
     * if some rows could not be instantiated.
     */
    @Override
    public <T extends Configuration> CompletableFuture<Boolean> readAll(Config<T> config, File dir, Set<String> names) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(false);
            return result;
        }
        config.getProcessCount().incrementAndGet();
        Atlantis.THREAD_POOL.submit(() -> {
            String query = queries.prepare(queries.SELECT_ALL);
            try (Connection connection = getConnection(); Statement stmt = createStatement(connection)) {
                try (ResultSet rs = stmt.executeQuery(query)) {
                    // first() needs a scrollable ResultSet, which is why createStatement asks for
                    // TYPE_SCROLL_INSENSITIVE; an empty table skips the loop and still completes
                    // with true.
                    if (rs.first()) {
                        do {
                            try {
                                // Requires an accessible zero-argument constructor; a failure
                                // skips only this row and the loop moves on to the next one.
                                T data = config.getClasses().getConfigurationClass().newInstance();
                                for (Schema.Element element : schema.elements) {
                                    // Each element reads its lowercased column name from the row
                                    // through extract, then decode turns the raw value into the
                                    // field's type.
                                    Object value = element.decoder.decode(config, element.field, element.decoder.extract(rs, element.name));
                                    element.field.getField().set(data, value);
                                }
                                config.putUnsafe(data, false);
                            } catch (InstantiationException | IllegalAccessException e) {
                                AtlantisLogger.error("Failed to instantiate object with zero-args constructor: " + config.getName());
                                e.printStackTrace();
                            }
                        } while (rs.next());
                    }
                }
                AtlantisLogger.info("Successfully read " + config.getName() + ".");
                result.complete(true);
            } catch (SQLException | RuntimeException e) {
                AtlantisLogger.error("SQL error in readAll: " + config.getName());
                e.printStackTrace();
                result.complete(false);
            }
            // Runs after both the success and the failure branches, so the count raised before
            // submitting is always lowered for these two outcomes.
            config.getProcessCount().decrementAndGet();
        });
        return result;
    }

    /**
     * Fetches one row by UUID, caches it and returns it, or completes with null when no row
     * matches or SQL fails.
     */
    @Override
    public <T extends Configuration> CompletableFuture<T> readFromUUID(Config<T> config, UUID uuid) {
        CompletableFuture<T> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(null);
            return result;
        }
        config.getProcessCount().incrementAndGet();
        Atlantis.THREAD_POOL.submit(() -> {
            // The UUID text fills the placeholder between the quotes of "WHERE uuid = '...'".
            String query = queries.prepare(queries.SELECT_ELEMENT_UUID, uuid.toString());
            try (Connection connection = getConnection(); Statement stmt = createStatement(connection)) {
                try (ResultSet rs = stmt.executeQuery(query)) {
                    if (rs.first()) {
                        do {
                            try {
                                T data = config.getClasses().getConfigurationClass().newInstance();
                                for (Schema.Element element : schema.elements) {
                                    // Decoding here is per field: a failing column is logged and
                                    // the field keeps the value the constructor gave it, while the
                                    // rest of the row is still read.
                                    try {
                                        Object value = element.decoder.decode(config, element.field, element.decoder.extract(rs, element.name));
                                        element.field.getField().set(data, value);
                                    } catch (Exception e) {
                                        AtlantisLogger.error("Failed to decode field of type " + element.field.getType().getTypeName()
                                                + ", field name " + element.field + ", data type " + config.getName());
                                    }
                                }
                                config.putUnsafe(data, false);
                                // The first row completes the future; later rows are still cached,
                                // but complete has no effect once the future is done.
                                result.complete(data);
                                AtlantisLogger.info("Successfully read specific " + config.getName() + " for UUID " + uuid + ".");
                            } catch (InstantiationException | IllegalAccessException e) {
                                AtlantisLogger.error("Failed to instantiate object with zero-args constructor: " + config.getName());
                                e.printStackTrace();
                            }
                        } while(rs.next());
                    }
                }
                // Reached with the future still open when no row matched or every row failed to
                // instantiate.
                if (!result.isDone()) {
                    AtlantisLogger.debug("Failed to read specific " + config.getName() + " for UUID " + uuid + ".");
                    result.complete(null);
                }
            } catch (SQLException e) {
                AtlantisLogger.error("SQL error in readAll: " + config.getName());
                e.printStackTrace();
                result.complete(null);
            }
            config.getProcessCount().decrementAndGet();
        });
        return result;
    }

    @Override
    public <T extends Configuration> CompletableFuture<T> readFromName(Config<T> config, String name) {
        CompletableFuture<T> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(null);
            return result;
        }
        config.getProcessCount().incrementAndGet();
        Atlantis.THREAD_POOL.submit(() -> {
            String query = queries.prepare(queries.SELECT_ELEMENT_NAME);
            try (Connection connection = getConnection(); PreparedStatement stmt = connection.prepareStatement(query,
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
                // Binds the name to the single '?' in SELECT_ELEMENT_NAME.
                stmt.setString(1, name);
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.first()) {
                        do {
                            try {
                                T data = config.getClasses().getConfigurationClass().newInstance();
                                // There is no per-field catch here, so a decoding RuntimeException
                                // aborts the lookup and completes with null through the outer
                                // catch.
                                for (Schema.Element element : schema.elements) {
                                        Object value = element.decoder.decode(config, element.field, element.decoder.extract(rs, element.name));
                                        element.field.getField().set(data, value);
                                }
                                config.putUnsafe(data, false);
                                result.complete(data);
                                AtlantisLogger.info("Successfully read specific " + config.getName() + " for name " + name + ".");
                            } catch (InstantiationException | IllegalAccessException e) {
                                AtlantisLogger.error("Failed to instantiate object with zero-args constructor: " + config.getName());
                                e.printStackTrace();
                            }
                        } while(rs.next());
                    }
                }
                if (!result.isDone()) {
                    AtlantisLogger.debug("Failed to read specific " + config.getName() + " for name " + name + ".");
                    result.complete(null);
                }
            } catch (SQLException | RuntimeException e) {
                AtlantisLogger.error("SQL error in readAll: " + config.getName());
                e.printStackTrace();
                result.complete(null);
            }
            config.getProcessCount().decrementAndGet();
        });
        return result;
    }

    /**
     * Delegates by the entry's UUID, so the entry passed in must have a UUID.
     */
    @Override
    public <T extends Configuration> CompletableFuture<T> delete(Config<T> config, T data) {
        return deleteFromUUID(config, data.getUUID());
    }

    /**
     * Deletes the row, then removes the entry from the UUID, filename and name maps; the result is
     * the removed cached entry, or null if it was not cached or SQL failed.
     */
    @Override
    public <T extends Configuration> CompletableFuture<T> deleteFromUUID(Config<T> config, UUID uuid) {
        CompletableFuture<T> result = new CompletableFuture<>();
        if (!isServerAlive(result)) {
            result.complete(null);
            return result;
        }
        Atlantis.THREAD_POOL.submit(() -> {
            String query = queries.prepare(queries.DELETE_ELEMENT_UUID, uuid.toString());
            try (Connection connection = getConnection(); Statement stmt = createStatement(connection)) {
                // A DELETE yields no result set, so execute() returns false even on success.
                stmt.execute(query);
                // Cache entries are removed only after the DELETE statement returns without an
                // exception, so a failed delete leaves the cache unchanged.
                T removed = config.getUUIDDataMap().remove(uuid);
                if (removed != null) {
                    // Filename keys are the unique name plus the data file extension, so the key
                    // has to be rebuilt the same way to remove it.
                    config.getFilenameDataMap().remove(removed.getUniqueName() + config.getDataFileExtension());
                    if (removed instanceof NamedData namedData) {
                        config.getNameDataMap().remove(namedData.getName());
                    }
                }
                result.complete(removed);
            } catch (SQLException e) {
                AtlantisLogger.error("SQL error in deleteFromUUID: " + config.getName());
                e.printStackTrace();
                result.complete(null);
            }
        });
        return result;
    }

    /**
     * Resolves the name through the in-memory cache only; a name that is not loaded completes with
     * null and sends nothing to the database.
     */
    @Override
    public <T extends Configuration> CompletableFuture<T> deleteFromName(Config<T> config, String name) {
        T data = config.get(name);
        if (data == null) {
            return CompletableFuture.completedFuture(null);
        }
        return delete(config, data);
    }

    public Connection getConnection() throws SQLException {
        return hikari.getConnection();
    }

    /**
     * Scroll-insensitive, read-only statements are what allow rs.first() in the read methods.
     */
    public Statement createStatement(Connection connection) throws SQLException {
        return connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }

    public Queries getQueries() {
        return queries;
    }

    /**
     * Maps a configuration class to a table: each DatabaseSerializable field becomes one Element,
     * and the list order is the column order used by every query and by prepare.
     */
    protected static class Schema {

        private final String table;
        private final Class<?> type;
        private final List<Element> elements;
        private final int autoIncrementElements;

        public Schema(String originalModID, String table, Class<?> type) {
            int autoIncrementElements = 0;
            // With the prefix setting on, modID "atlantis" and path "players" give table
            // "atlantis_players"; with it off the table is just "players".
            this.table = (Settings.getSettings().isModIDPrefixOnTableNames() ? originalModID + "_" : "") + table;
            this.type = type;
            this.elements = Lists.newArrayList();
            Set<Field> parsedFields = Sets.newHashSet();
            // Declared fields are scanned first, including private ones, then public fields
            // including inherited ones; parsedFields stops a public declared field from being
            // added twice.
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(DatabaseSerializable.class)) {
                    field.setAccessible(true);
                    DatabaseSerializable annotation = field.getAnnotation(DatabaseSerializable.class);
                    if (annotation == null || parsedFields.contains(field)) {
                        continue;
                    }
                    parsedFields.add(field);
                    Element element = new Element(field, annotation);
                    this.elements.add(element);
                    if (element.autoIncrement) autoIncrementElements++;
                }
            }
            for (Field field : type.getFields()) {
                if (field.isAnnotationPresent(DatabaseSerializable.class)) {
                    field.setAccessible(true);
                    DatabaseSerializable annotation = field.getAnnotation(DatabaseSerializable.class);
                    if (annotation == null || parsedFields.contains(field)) {
                        continue;
                    }
                    parsedFields.add(field);
                    Element element = new Element(field, annotation);
                    this.elements.add(element);
                    if (element.autoIncrement) autoIncrementElements++;
                }
            }
            // Counted so that prepare can size its argument array without the auto-increment
            // columns, which get no values.
            this.autoIncrementElements = autoIncrementElements;
        }

        /**
         * Column definition for one field: name, SQL type, quote mark and codec, plus the key and
         * null flags that Queries.init turns into column clauses.
         */
        protected static class Element {

            private final FieldHolder field;
            private final String name;
            private final String type;
            private final String surround;
            private final DatabaseEncoders.Encoder<?> encoder;
            private final DatabaseEncoders.Decoder<?> decoder;
            private final boolean primaryKey;
            private final boolean autoIncrement;
            private final boolean uniqueKey;
            private final boolean notNull;

            public Element(Field field, DatabaseSerializable annotation) {
                this.field = FieldHolder.of(field);
                // The column name is the lowercased field name, and the read methods use this same
                // name to extract values from the result set.
                this.name = field.getName().toLowerCase();
                this.type = annotation.type().toUpperCase();
                this.surround = annotation.quoteMark();
                // An unknown encoder name throws while the Schema is built, so init fails before
                // any query is prepared.
                this.encoder = DatabaseEncoders.getEncoder(annotation.encoder()).orElseThrow(() ->
                        new NullPointerException("Invalid encoder " + annotation.encoder()));
                this.decoder = DatabaseEncoders.getDecoder(annotation.encoder()).orElseThrow(() ->
                        new NullPointerException("Invalid decoder " + annotation.encoder()));
                this.primaryKey = annotation.primaryKey();
                this.autoIncrement = annotation.autoIncrement();
                // A primary key always counts as unique; Queries.init then writes PRIMARY KEY and
                // does not add UNIQUE as well.
                this.uniqueKey = this.primaryKey || annotation.uniqueKey();
                this.notNull = annotation.notNull();
            }

        }

    }

    /**
     * SQL templates; init replaces %d, %t, %c, %u, %n and %v in every field, leaving only
     * placeholders that prepare fills for each call.
     */
    public static class Queries {

        // Create database query:
        public IncompleteString CREATE_DATABASE = IncompleteString.of("CREATE DATABASE IF NOT EXISTS %d");
        // Create table query:
        public IncompleteString CREATE_TABLE = IncompleteString.of("CREATE TABLE IF NOT EXISTS %d.%t (%c)");
        // Insert element query:
        public IncompleteString INSERT_ELEMENT = IncompleteString.builder().string("INSERT INTO %d.%t (%n) VALUES (%v) " +
                "ON DUPLICATE KEY UPDATE %u").build();

        // Update element by UUID:
        public IncompleteString UPDATE_ELEMENT_UUID = IncompleteString.builder().string("UPDATE %d.%t SET %u " +
                "WHERE uuid = '").placeholder().string("'").build();
        // Retrieve element by UUID:
        public IncompleteString SELECT_ELEMENT_UUID = IncompleteString.builder().string("SELECT * FROM %d.%t " +
                "WHERE uuid = '").placeholder().string("'").build();
        // Delete element by UUID:
        public IncompleteString DELETE_ELEMENT_UUID = IncompleteString.builder().string("DELETE FROM %d.%t " +
                "WHERE uuid = '").placeholder().string("'").build();

        // Update element by name:
        public IncompleteString UPDATE_ELEMENT_NAME = IncompleteString.builder().string("UPDATE %d.%t SET %u " +
                "WHERE name = '").placeholder().string("'").build();
        // Retrieve element by name:
        public IncompleteString SELECT_ELEMENT_NAME = IncompleteString.of("SELECT * FROM %d.%t WHERE name = ?");
        // Delete element by name:
        public IncompleteString DELETE_ELEMENT_NAME = IncompleteString.builder().string("DELETE FROM %d.%t " +
                "WHERE name = '").placeholder().string("'").build();

        /**
         * Used by readAll; it has no placeholders, so prepare is called with no arguments.
         */
        public IncompleteString SELECT_ALL = IncompleteString.of("SELECT * FROM %d.%t");

        /**
         * Builds four fragments in one pass: column definitions for CREATE, "col = value" pairs
         * for the update clause, the column names, and the value placeholders.
         */
        public void init(String database, Schema schema) {
            IncompleteString.Builder create = IncompleteString.builder();
            IncompleteString.Builder update = IncompleteString.builder();
            IncompleteString.Builder names = IncompleteString.builder();
            IncompleteString.Builder values = IncompleteString.builder();
            for (Schema.Element element : schema.elements) {
                // Separators are added only between entries, so a single column yields "uuid
                // VARCHAR(36)" with no leading comma.
                if (!create.isEmpty()) {
                    create.append(", ");
                }
                create.append(element.name).append(" ").append(element.type);
                if (element.notNull) {
                    create.append(" ").append(Keywords.NOT_NULL);
                }
                if (element.autoIncrement) {
                    create.append(" ").append(Keywords.AUTO_INCREMENT);
                }
                // For an element "uuid" of type VARCHAR(36) with notNull and primaryKey, this
                // yields "uuid VARCHAR(36) NOT NULL PRIMARY KEY".
                if (element.primaryKey) {
                    create.append(" ").append(Keywords.PRIMARY_KEY);
                } else if (element.uniqueKey) {
                    create.append(" ").append(Keywords.UNIQUE_KEY);
                }
                // Auto-increment columns appear only in CREATE, since the database assigns their
                // values; primary keys are left out of the update list so an upsert never changes
                // the key.
                if (!element.autoIncrement) {
                    if (!element.primaryKey) {
                        if (!update.isEmpty()) {
                            update.append(", ");
                        }
                        // With a "'" quote mark this gives "name = '?'", where ? stands for a
                        // placeholder that prepare fills later.
                        update.append(element.name).append(" = ").append(element.surround).placeholder().append(element.surround);
                    }
                    if (!names.isEmpty()) {
                        names.append(", ");
                    }
                    names.append(element.name);
                    if (!values.isEmpty()) {
                        values.append(", ");
                    }
                    values.append(element.surround).placeholder().append(element.surround);
                }
            }
            try {
                IncompleteString createBuilt = create.build();
                IncompleteString updateBuilt = update.build();
                IncompleteString namesBuilt = names.build();
                IncompleteString valuesBuilt = values.build();
                // Every declared field of Queries is an IncompleteString, which is why the cast
                // holds; each template is replaced in place with its filled version.
                for (Field field : this.getClass().getDeclaredFields()) {
                    IncompleteString value = (IncompleteString) field.get(this);
                    field.set(this, value.replace("%d", database)
                            .replace("%t", schema.table)
                            .replace("%c", createBuilt)
                            .replace("%u", updateBuilt)
                            .replace("%n", namesBuilt)
                            .replace("%v", valuesBuilt));
                }
            } catch (IllegalAccessException ignored) { }
        }

        /**
         * Fills the template's placeholders with args in order, for example the UUID for
         * SELECT_ELEMENT_UUID.
         */
        public String prepare(IncompleteString query, String... args) {
            return query.complete(args);
        }

        /**
         * Encodes an entry's fields into template arguments: first one value per
         * non-auto-increment element for the VALUES list, then either the key or one value per
         * non-key element for the update clause.
         */
        public <T extends Configuration> String prepare(IncompleteString query, String key, Config<T> config, Object data, Schema schema) {
            // With three elements, one primary key, no auto-increment and an empty key, the size
            // is 3 + (3 - 1) - 0 = 5: three VALUES arguments followed by two update arguments.
            String[] args = new String[schema.elements.size() + (key.isEmpty() ?
                    schema.elements.size() - 1 : 1) - schema.autoIncrementElements];
            int i = 0;
            for (Schema.Element element : schema.elements) {
                if (!element.autoIncrement) {
                    try {
                        args[i] = element.encoder.encode(config, element.field, element.field.getField().get(data));
                        // Only single-quoted values are escaped: backslashes are doubled and '
                        // becomes '', so O'Brien is written as O''Brien and a\b as a\\b.
                        if (element.surround.equalsIgnoreCase("'")) {
                            args[i] = args[i].replace("\\", "\\\\").replace("'", "''");
                        }
                    } catch (IllegalAccessException e) {
                        AtlantisLogger.error("Failed to get field when preparing query: " + config.getName());
                    }
                    i++;
                }
            }
            // A non-empty key fills the single slot after the values; the empty key used by
            // writeSpecific takes the else branch.
            if (!key.isEmpty()) {
                args[i] = key;
            } else {
                // Repeats the encoding in schema order, skipping primary-key and auto-increment
                // columns, so the arguments line up with the %u pairs built in init.
                for (Schema.Element element : schema.elements) {
                    if (!element.primaryKey && !element.autoIncrement) {
                        try {
                            args[i] = element.encoder.encode(config, element.field, element.field.getField().get(data));
                            if (element.surround.equalsIgnoreCase("'")) {
                                args[i] = args[i].replace("\\", "\\\\").replace("'", "''");
                            }
                        } catch (IllegalAccessException e) {
                            AtlantisLogger.error("Failed to get field when preparing query: " + config.getName());
                        }
                        i++;
                    }
                }
            }
            return query.complete(args);
        }

    }

    /**
     * SQL keywords that Queries.init appends after a column's type in the CREATE TABLE column
     * list.
     */
    public static class Keywords {

        public static String PRIMARY_KEY = "PRIMARY KEY";
        public static String UNIQUE_KEY = "UNIQUE";
        public static String NOT_NULL = "NOT NULL";
        public static String AUTO_INCREMENT = "AUTO_INCREMENT";

        private Keywords() {
        }

    }

}
