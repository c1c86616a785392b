/*
 * Resolves a player name to a UUID through the configured profile API address. Build it with
 * from(name), optionally attach PlayerData with to() before the query runs, then submit it. The
 * UUID is stored and saved on that PlayerData before the future completes, so callbacks see it
 * stored.
 */
package de.norrerex.atlantis.comm;

import com.google.gson.JsonElement;

import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.playerdata.PlayerData;
import de.norrerex.atlantis.util.java.UUIDUtils;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class UUIDQuery implements Query<UUID> {

    private PlayerData pd;
    private final String name;
    private final CompletableFuture<UUID> result;

    private UUIDQuery(String name){
        this.name = name;
        this.result = new CompletableFuture<>();
    }

    public static UUIDQuery from(String name){
        return new UUIDQuery(name);
    }

    public UUIDQuery to(PlayerData pd){
        this.pd = pd;
        return this;
    }

    /**
     * Any failure leaves uuid null, such as a network error, a missing "id" field or an exception
     * from UUIDUtils.fromString. The future then completes with null rather than exceptionally.
     */
    @Override
    public void run() {
        UUID uuid = null;
        try {
            String addr = Settings.getSettings().getMojangAPIAddress() + "/users/profiles/minecraft/" + this.name;
            JsonElement obj = MojangAPI.read(addr);
            uuid = UUIDUtils.fromString(obj.getAsJsonObject().get("id").getAsString());
        } catch (Exception ignored) { }
        if(uuid != null) {
            if (this.pd != null) {
                this.pd.setUUID(uuid);
                this.pd.save();
            }
            this.result.complete(uuid);
        } else {
            this.result.complete(null);
        }
    }

    @Override
    public CompletableFuture<UUID> getResult() {
        return this.result;
    }

}
