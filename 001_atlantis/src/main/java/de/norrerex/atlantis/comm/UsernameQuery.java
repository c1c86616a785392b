package de.norrerex.atlantis.comm;

import com.google.gson.JsonElement;

import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.playerdata.PlayerData;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Looks up a player's current name for a UUID over HTTP. The future always completes, with null
 * when the lookup fails for any reason.
 */
public class UsernameQuery implements Query<String> {

    private PlayerData pd;
    private final UUID uuid;
    private final CompletableFuture<String> result;

    private UsernameQuery(UUID uuid){
        this.uuid = uuid;
        this.result = new CompletableFuture<>();
    }

    public static UsernameQuery from(UUID uuid){
        return new UsernameQuery(uuid);
    }

    /**
     * Optional. When set, a successful lookup is stored in this PlayerData and saved.
     */
    public UsernameQuery to(PlayerData pd){
        this.pd = pd;
        return this;
    }

    @Override
    public void run() {
        // Any failure leaves this null: network, a non-JSON body, or a missing "name" field.
        String name = null;
        try {
            String addr = Settings.getSettings().getMojangSessionServerAddress() + "/session/minecraft/profile/" + this.uuid.toString().replace("-", "");
            JsonElement obj = MojangAPI.read(addr);
            name = obj.getAsJsonObject().get("name").getAsString();
        } catch (Exception ignored) { }
        if(name != null) {
            // The save happens before complete(), so whenComplete callbacks see the saved data.
            if (this.pd != null) {
                this.pd.setName(name);
                this.pd.save();
            }
            this.result.complete(name);
        } else {
            this.result.complete(null);
        }
    }

    @Override
    public CompletableFuture<String> getResult() {
        return this.result;
    }

}
