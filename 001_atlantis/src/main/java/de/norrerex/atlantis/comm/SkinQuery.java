/*
 * Fetches a UUID's profile from the configured session server, picks out the "textures" property
 * and completes the future with a Skin built from it. from() creates the query and to() may attach
 * PlayerData. run() makes the blocking request and, on success, stores and saves the skin into
 * that PlayerData before completing, so anyone waiting on getResult() sees the saved state.
 */
package de.norrerex.atlantis.comm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.playerdata.PlayerData;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Looks up a player's skin textures for a UUID over HTTP. The future always completes, with null
 * when the lookup fails for any reason.
 */
public class SkinQuery implements Query<Skin> {

    /**
     * Optional target. When to() is never called it stays null, and run() then only completes the
     * future.
     */
    private PlayerData pd;
    private final UUID uuid;
    private final CompletableFuture<Skin> result;

    private SkinQuery(UUID uuid){
        this.uuid = uuid;
        this.result = new CompletableFuture<>();
    }

    public static SkinQuery from(UUID uuid){
        return new SkinQuery(uuid);
    }

    public SkinQuery to(PlayerData pd){
        this.pd = pd;
        return this;
    }

    @Override
    public void run() {
        // Any failure leaves this null: network, a non-JSON body, or no "textures" property.
        Skin skin = null;
        try {
            // The UUID goes in as 32 hex digits without dashes, and unsigned=false asks for the
            // signature along with the value.
            String addr = Settings.getSettings().getMojangSessionServerAddress() + "/session/minecraft/profile/" + this.uuid.toString().replace("-", "") + "?unsigned=false";
            JsonElement obj = MojangAPI.read(addr);
            for (JsonElement element : obj.getAsJsonObject().getAsJsonArray("properties")) {
                JsonObject property = element.getAsJsonObject();
                // If several properties are named textures, the last one wins. A property without
                // a signature gives a Skin whose signature is null.
                if ("textures".equals(property.get("name").getAsString())) {
                    skin = new Skin(property.get("value").getAsString(), property.has("signature") ? property.get("signature").getAsString() : null);
                }
            }
        } catch (Exception ignored) { }
        if(skin != null) {
            if (this.pd != null) {
                this.pd.setSkinObject(skin);
                this.pd.save();
            }
            this.result.complete(skin);
        } else {
            this.result.complete(null);
        }
    }

    @Override
    public CompletableFuture<Skin> getResult() {
        return this.result;
    }

}
