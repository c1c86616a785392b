// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.fml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.apache.maven.artifact.versioning.ComparableVersion;

import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Compares a mod's version with the promos for this Minecraft version in the update JSON its mods.toml names
 * (updateJSONURL), read when asked. A mod without that URL is not checked (PENDING).
 */
public class VersionChecker {
    /**
     * Fixed here, whereas Forge asks the running game for its Minecraft version.
     */
    private static final String MINECRAFT = "1.20.2";
    private static final CheckResult PENDING_CHECK = new CheckResult(Status.PENDING, null);

    /**
     * Fetches and parses the update JSON on every call, on the caller's thread; Forge instead
     * returns the result its background check stored at startup, which is PENDING until that check
     * ends.
     */
    public static CheckResult getResult(IModInfo mod) {
        Optional<String> url = ((ModInfo) mod).getConfigElement("updateJSONURL");
        if (url.isEmpty()) return PENDING_CHECK;
        try (Reader reader = new InputStreamReader(new URL(url.get()).openStream(), StandardCharsets.UTF_8)) {
            JsonObject promos = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("promos");
            ComparableVersion recommended = promo(promos, "-recommended"), latest = promo(promos, "-latest");
            ComparableVersion current = new ComparableVersion(mod.getVersion().toString());
            if (recommended != null && current.compareTo(recommended) < 0) return new CheckResult(Status.OUTDATED, recommended);
            if (recommended != null && current.compareTo(recommended) == 0) return new CheckResult(Status.UP_TO_DATE, recommended);
            if (latest != null && current.compareTo(latest) < 0) return new CheckResult(recommended != null ? Status.OUTDATED : Status.BETA_OUTDATED, latest);
            return new CheckResult(recommended != null ? Status.AHEAD : Status.BETA, latest != null ? latest : recommended);
        } catch (Exception e) {
            return new CheckResult(Status.FAILED, null);
        }
    }

    private static ComparableVersion promo(JsonObject promos, String kind) {
        JsonElement version = promos == null ? null : promos.get(MINECRAFT + kind);
        return version == null ? null : new ComparableVersion(version.getAsString());
    }

    public enum Status {
        PENDING, FAILED, UP_TO_DATE, OUTDATED, AHEAD, BETA, BETA_OUTDATED
    }

    public record CheckResult(Status status, ComparableVersion target) {
    }
}
