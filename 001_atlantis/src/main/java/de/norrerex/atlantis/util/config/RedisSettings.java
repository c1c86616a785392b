/*
 * Describes how to reach a Redis server, either as one connection URL or as separate host, port,
 * username and password, and each form builds a Redis storage object from its fields. The private
 * constructor means only nested classes can extend it; both forms also carry a string property
 * map. TypeAdapter reads either form from JSON, including a bare string taken as a URL, and writes
 * them back as objects.
 */
package de.norrerex.atlantis.util.config;

import com.google.common.collect.Maps;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import de.norrerex.atlantis.file.storage.Redis;
import de.norrerex.atlantis.util.java.JsonUtils;

import java.lang.reflect.Type;
import java.util.Map;

public abstract class RedisSettings {
    /**
     * Type of a String-to-String map, used when reading the properties object.
     */
    protected static final TypeToken<Map<String, String>> STRING_STRING_MAP_TYPE = (TypeToken<Map<String, String>>) TypeToken.getParameterized(Map.class, String.class, String.class);
    protected Map<String, String> properties;

    private RedisSettings(Map<String, String> properties) {
        this.properties = properties;
    }

    public abstract Redis getStorage(String modID);

    public static class URL extends RedisSettings {
        private final String url;

        public URL() {
            this("redis://username:password@ip:port/");
        }

        public URL(String url) {
            this(url, Maps.newHashMap());
        }

        public URL(String url, Map<String, String> properties) {
            super(properties);
            this.url = url;
        }

        /**
         * Builds a new Redis object from the stored URL on each call.
         */
        @Override
        public Redis getStorage(String modID) {
            return new Redis(this.url);
        }
    }

    public static RedisSettings getDefault() {
        return new Explicit();
    }

    public static class Explicit extends RedisSettings {
        private final String ip;
        private final int port;
        private final String username;
        private final String password;

        public Explicit() {
            this("127.0.0.1", 6379, "username", "password");
        }

        public Explicit(String ip, int port, String username, String password) {
            this(ip, port, username, password, Maps.newHashMap());
        }

        public Explicit(String ip, int port, String username, String password, Map<String, String> properties) {
            super(properties);
            this.ip = ip;
            this.port = port;
            this.username = username;
            this.password = password;
        }

        @Override
        public Redis getStorage(String modID) {
            return new Redis(this.ip, this.port, this.username, this.password);
        }
    }

    public static class TypeAdapter implements JsonSerializer<RedisSettings>, JsonDeserializer<RedisSettings> {
        @Override
        public RedisSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json.isJsonPrimitive())
                return new URL(json.getAsString());

            JsonObject object = json.getAsJsonObject();
            Map<String, String> properties = JsonUtils.getOrDefault(object, "properties", STRING_STRING_MAP_TYPE, Maps.newHashMap(), context);
            RedisSettings settings;
            if (object.has("url")) {
                settings = new URL(object.get("url").getAsString(), properties);
            } else {
                settings = new Explicit(
                        object.get("ip").getAsString(),
                        object.get("port").getAsInt(),
                        object.get("username").getAsString(),
                        object.get("password").getAsString(),
                        properties
                );
            }
            return settings;
        }

        @Override
        public JsonElement serialize(RedisSettings src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject object = new JsonObject();

            if (src instanceof URL) {
                object.addProperty("url", ((URL) src).url);
            } else {
                Explicit explicit = (Explicit) src;
                object.addProperty("ip", explicit.ip);
                object.addProperty("port", explicit.port);
                object.addProperty("username", explicit.username);
                object.addProperty("password", explicit.password);
            }

            if (!src.properties.isEmpty())
                object.add("properties", context.serialize(src.properties));

            return object;
        }
    }
}
