/*
 * Holds the settings for one database connection pool, given either as a single connection URL or
 * as explicit host, port and credentials. Alongside these it keeps pool tuning values that start
 * at the class defaults, plus extra driver properties. getStorage on either form turns these into
 * a Database, passing the properties as key=value strings. TypeAdapter reads and writes the
 * settings as JSON: a bare string, optionally prefixed by a connection count, stands for a URL
 * with all-default extras, and an object carries everything else, with tuning values written only
 * when they differ from their defaults.
 */
package de.norrerex.atlantis.util.config;

import com.google.common.collect.Maps;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.storage.Database;
import de.norrerex.atlantis.util.java.JsonUtils;

import java.lang.reflect.Type;
import java.util.Map;

public abstract class DatabaseSettings
{
    /**
     * Handed to JsonUtils.getOrDefault so the properties object is read as a String to String map;
     * getParameterized returns an untyped token, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    protected static final TypeToken<Map<String, String>> STRING_STRING_MAP_TYPE =
            (TypeToken<Map<String, String>>) TypeToken.getParameterized(Map.class, String.class, String.class);

    /**
     * These four defaults are both the starting field values and what the serializer compares
     * against to decide what to omit.
     */
    protected static final int MIN_IDLE_DEFAULT = 5;
    protected static final int CONNECTION_TIMEOUT_DEFAULT = 10_000;
    /**
     * 10_000 * 60 = 600_000, sixty times the connection timeout default.
     */
    protected static final int IDLE_TIMEOUT_DEFAULT = 10_000 * 60;
    /**
     * Shares the value of IDLE_TIMEOUT_DEFAULT, 600_000.
     */
    protected static final int LEAK_DETECTION_DEFAULT = 10_000 * 60;

    /**
     * Has no class default; the constructors without a count take it from
     * Settings.getDefaultDatabaseConnections.
     */
    protected int connections;

    protected int minIdle = MIN_IDLE_DEFAULT;
    protected int connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
    protected int idleTimeout = IDLE_TIMEOUT_DEFAULT;
    protected int leakDetection = LEAK_DETECTION_DEFAULT;

    /**
     * Must not be null: areExtraSettingsDefaults, both getStorage methods and the serializer call
     * methods on it.
     */
    protected Map<String, String> properties;

    /**
     * Private, so only classes nested in DatabaseSettings can extend it.
     */
    private DatabaseSettings(int connections, Map<String, String> properties)
    {
        this.connections = connections;
        this.properties = properties;
    }

    public abstract Database getStorage(String modID);

    public int getConnections()
    {
        return connections;
    }

    /**
     * Leaves out connections, which the compact string form can carry as a prefix; true only when
     * all four tuning values equal their defaults and there are no properties.
     */
    public boolean areExtraSettingsDefaults()
    {
        return minIdle == MIN_IDLE_DEFAULT &&
               connectionTimeout == CONNECTION_TIMEOUT_DEFAULT &&
               idleTimeout == IDLE_TIMEOUT_DEFAULT &&
               leakDetection == LEAK_DETECTION_DEFAULT &&
               properties.isEmpty();
    }

    public static class URL extends DatabaseSettings
    {
        private final String url;

        public URL()
        {
            // Placeholder URL, used with the default connection count and no properties.
            this("jdbc:mysql://user:password@ip:port/");
        }

        public URL(String url)
        {
            this(Settings.getSettings().getDefaultDatabaseConnections(), url, Maps.newHashMap());
        }

        public URL(int connections, String url, Map<String, String> properties)
        {
            super(connections, properties);

            this.url = url;
        }

        @Override
        public Database getStorage(String modID)
        {
            // Each property becomes one "key=value" string, so {"useSSL": "false"} is passed as
            // "useSSL=false". Here the URL is passed before modID, whereas Explicit passes modID
            // first.
            return new Database(url, modID, minIdle, getConnections(), connectionTimeout, idleTimeout, leakDetection,
                    properties.entrySet().stream().map(property -> property.getKey() + "=" + property.getValue()).toArray(String[]::new));
        }
    }

    /**
     * @return A default instance of {@link DatabaseSettings.Explicit}.
     */
    public static DatabaseSettings getDefault()
    {
        // Returns an Explicit built with the placeholder address and credentials, not a URL.
        return new Explicit();
    }

    public static class Explicit extends DatabaseSettings
    {
        private final String ip;
        private final int port;

        private final String username;
        private final String password;

        public Explicit()
        {
            this("127.0.0.1", 3306, "username", "password");
        }

        public Explicit(String ip, int port, String username, String password)
        {
            this(Settings.getSettings().getDefaultDatabaseConnections(), ip, port, username, password, Maps.newHashMap());
        }

        public Explicit(int connections, String ip, int port, String username, String password, Map<String, String> properties)
        {
            super(connections, properties);

            this.ip = ip;
            this.port = port;

            this.username = username;
            this.password = password;
        }

        @Override
        public Database getStorage(String modID)
        {
            return new Database(modID, ip, port, username, password, minIdle, getConnections(), connectionTimeout, idleTimeout, leakDetection,
                    properties.entrySet().stream().map(property -> property.getKey() + "=" + property.getValue()).toArray(String[]::new));
        }
    }

    public static class TypeAdapter implements JsonSerializer<DatabaseSettings>, JsonDeserializer<DatabaseSettings>
    {
        @Override
        public DatabaseSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            if (json.isJsonPrimitive())
            {
                String url = json.getAsString();
                String[] split = url.split(" ");

                if (split.length == 2) return new URL(Integer.parseInt(split[0]), split[1], Maps.newHashMap());
                return new URL(url);
            }

            JsonObject object = json.getAsJsonObject();
            // A missing connections or properties key falls back to the Settings default count or
            // an empty map.
            int connections = JsonUtils.getOrDefault(object, "connections", int.class, Settings.getSettings().getDefaultDatabaseConnections(), context);
            Map<String, String> properties = JsonUtils.getOrDefault(object, "properties", STRING_STRING_MAP_TYPE, Maps.newHashMap(), context);

            DatabaseSettings settings;

            // A url key selects the URL form and any ip, port or credential keys are ignored.
            // Without it, all four of ip, port, username and password must be present, since
            // object.get returns null for a missing key and the getAs call then throws.
            if (object.has("url"))
            {
                settings = new URL(connections, object.get("url").getAsString(), properties);
            }
            else
            {
                settings = new Explicit(connections,
                                        object.get("ip").getAsString(),
                                        object.get("port").getAsInt(),
                                        object.get("username").getAsString(),
                                        object.get("password").getAsString(),
                                        properties);
            }

            // Each tuning value starts from the field the constructor just set, which holds its
            // class default, so an absent key leaves the default in place.
            settings.minIdle = JsonUtils.getOrDefault(object, "minIdle", int.class, settings.minIdle, context);
            settings.connectionTimeout = JsonUtils.getOrDefault(object, "connectionTimeout", int.class, settings.connectionTimeout, context);
            settings.idleTimeout = JsonUtils.getOrDefault(object, "idleTimeout", int.class, settings.idleTimeout, context);
            settings.leakDetection = JsonUtils.getOrDefault(object, "leakDetection", int.class, settings.leakDetection, context);

            return settings;
        }

        @Override
        public JsonElement serialize(DatabaseSettings src, Type typeOfSrc, JsonSerializationContext context)
        {
            JsonObject object = new JsonObject();

            if (src instanceof URL url)
            {
                if (url.areExtraSettingsDefaults())
                {
                    if (url.connections == Settings.getSettings().getDefaultDatabaseConnections())
                        return new JsonPrimitive(url.url);
                    return new JsonPrimitive(url.connections + " " + url.url);
                }
                object.addProperty("url", url.url);
            }
            else
            {
                // Everything that is not a URL is cast to Explicit, and its four connection fields
                // are written as given.
                Explicit explicit = (Explicit) src;
                object.addProperty("ip", explicit.ip);
                object.addProperty("port", explicit.port);
                object.addProperty("username", explicit.username);
                object.addProperty("password", explicit.password);
            }

            // The object form always writes connections, even when it equals the default.
            object.addProperty("connections", src.connections);

            // Tuning values equal to their defaults are omitted and deserialize restores them from
            // the same defaults, so a minIdle of 5 is left out and read back as 5.
            if (src.minIdle != MIN_IDLE_DEFAULT) object.addProperty("minIdle", src.minIdle);
            if (src.connectionTimeout != CONNECTION_TIMEOUT_DEFAULT)
                object.addProperty("connectionTimeout", src.connectionTimeout);
            if (src.idleTimeout != IDLE_TIMEOUT_DEFAULT) object.addProperty("idleTimeout", src.idleTimeout);
            if (src.leakDetection != LEAK_DETECTION_DEFAULT) object.addProperty("leakDetection", src.leakDetection);
            // Properties are written only when non-empty, through the context so they become a
            // nested JSON object.
            if (!src.properties.isEmpty()) object.add("properties", context.serialize(src.properties));

            return object;
        }
    }
}
