// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.fml;

import java.util.Map;

import net.minecraftforge.forgespi.language.IModInfo;

/**
 * The stand-in runs no update checks (no mods.toml here names an updateJSONURL, and it fetches nothing),
 * so every result is the pending one, as Forge gives for a mod that has not been checked.
 */
public class VersionChecker {
    private static final CheckResult PENDING_CHECK = new CheckResult(Status.PENDING, null, null, null);

    public static CheckResult getResult(IModInfo mod) {
        return PENDING_CHECK;
    }

    public enum Status {
        PENDING, FAILED, UP_TO_DATE, OUTDATED, AHEAD, BETA, BETA_OUTDATED
    }

    public record CheckResult(Status status, String target, Map<String, String> changes, String url) {
    }
}
