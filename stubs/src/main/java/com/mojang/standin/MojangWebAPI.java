// Stand-in for the host (Mojang web API), not the real API.
package com.mojang.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small local HTTP server answering the two Mojang look-ups the mod makes, from its own data:
 * <ul>
 *     <li>{@code GET /users/profiles/minecraft/<name>}: 200 {@code {"id":"<32 hex>","name":"<name>"}}, 204 if unknown</li>
 *     <li>{@code GET /session/minecraft/profile/<32 hex>[?unsigned=false]}: 200 {@code {"id","name","properties":[{"name":"textures","value"[,"signature"]}]}},
 *     204 if unknown</li>
 * </ul>
 * Point the mod's settings mojangAPIAddress and mojangSessionServerAddress at {@link #getAddress()}.
 */
public class MojangWebAPI {

    private final HttpServer server;
    private final Map<String, Profile> byName = new ConcurrentHashMap<>();
    private final Map<UUID, Profile> byUUID = new ConcurrentHashMap<>();

    public record Profile(UUID id, String name, String skinURL) {

        public String undashedId() {
            return id.toString().replace("-", "");
        }

        /** The base64 "textures" value, built like Mojang's: a JSON with the profile and its skin URL. */
        public String texturesValue() {
            JsonObject skin = new JsonObject();
            skin.addProperty("url", skinURL);
            JsonObject textures = new JsonObject();
            textures.add("SKIN", skin);
            JsonObject value = new JsonObject();
            value.addProperty("timestamp", 0L);
            value.addProperty("profileId", undashedId());
            value.addProperty("profileName", name);
            value.add("textures", textures);
            return Base64.getEncoder().encodeToString(value.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** Not a real signature: the base64 of a marker text, so callers can tell it is present. */
        public String signature() {
            return Base64.getEncoder().encodeToString(("stand-in signature of " + undashedId()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private MojangWebAPI(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/users/profiles/minecraft/", this::nameToUUID);
        this.server.createContext("/session/minecraft/profile/", this::profile);
        // Its own small data; tests add more with add(..).
        add("Notch", UUID.fromString("069a79f4-44e9-4726-a5be-fca90e38aaf5"), "http://textures.minecraft.net/texture/notch");
        add("jeb_", UUID.fromString("853c80ef-3c37-49fd-aa49-938b674adae6"), "http://textures.minecraft.net/texture/jeb");
    }

    /** Starts the server on 127.0.0.1 at the given port (0 picks a free one). */
    public static MojangWebAPI start(int port) throws IOException {
        MojangWebAPI api = new MojangWebAPI(port);
        api.server.start();
        return api;
    }

    public void stop() {
        this.server.stop(0);
    }

    public int getPort() {
        return this.server.getAddress().getPort();
    }

    /** The base address for both settings, e.g. http://127.0.0.1:8123 */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public Profile add(String name, UUID id, String skinURL) {
        Profile profile = new Profile(id, name, skinURL);
        byName.put(name.toLowerCase(Locale.ROOT), profile);
        byUUID.put(id, profile);
        return profile;
    }

    private void nameToUUID(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/users/profiles/minecraft/".length());
        Profile profile = byName.get(name.toLowerCase(Locale.ROOT));
        if (profile == null) {
            send(exchange, 204, null);
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", profile.undashedId());
        json.addProperty("name", profile.name());
        send(exchange, 200, json.toString());
    }

    private void profile(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/session/minecraft/profile/".length());
        String query = exchange.getRequestURI().getQuery();
        boolean signed = query != null && query.contains("unsigned=false");
        Profile profile = null;
        try {
            if (id.length() == 32)
                id = id.substring(0, 8) + "-" + id.substring(8, 12) + "-" + id.substring(12, 16) + "-" + id.substring(16, 20) + "-" + id.substring(20);
            profile = byUUID.get(UUID.fromString(id));
        } catch (IllegalArgumentException ignored) {
        }
        if (profile == null) {
            send(exchange, 204, null);
            return;
        }
        JsonObject textures = new JsonObject();
        textures.addProperty("name", "textures");
        textures.addProperty("value", profile.texturesValue());
        if (signed) textures.addProperty("signature", profile.signature());
        JsonArray properties = new JsonArray();
        properties.add(textures);
        JsonObject json = new JsonObject();
        json.addProperty("id", profile.undashedId());
        json.addProperty("name", profile.name());
        json.add("properties", properties);
        send(exchange, 200, json.toString());
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** For tries by hand: {@code java com.mojang.standin.MojangWebAPI [port]}. */
    public static void main(String[] args) throws IOException {
        MojangWebAPI api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Mojang web API stand-in at " + api.getAddress());
    }
}
