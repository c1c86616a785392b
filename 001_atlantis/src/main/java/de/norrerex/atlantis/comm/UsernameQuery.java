package de.norrerex.atlantis.comm;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.playerdata.PlayerData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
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
            URL url = new URL(addr);
            try (InputStreamReader input = new InputStreamReader(url.openStream());
                 BufferedReader reader = new BufferedReader(input)) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                JsonElement obj = JsonParser.parseString(sb.toString().trim());
                name = obj.getAsJsonObject().get("name").getAsString();
            }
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
