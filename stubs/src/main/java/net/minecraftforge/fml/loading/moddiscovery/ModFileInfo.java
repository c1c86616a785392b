// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.fml.loading.moddiscovery;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;

/** One mods.toml: its top-level keys, its [[mods]] and the scan of the classes beside it. */
public class ModFileInfo implements IModFileInfo {
    private final Map<String, Object> config;
    private final List<IModInfo> mods = new ArrayList<>();
    private final ModFileScanData scanData;

    public ModFileInfo(Map<String, Object> config, ModFileScanData scanData) {
        this.config = config;
        this.scanData = scanData;
    }

    @Override
    public List<IModInfo> getMods() {
        return mods;
    }

    public ModFileScanData getScanData() {
        return scanData;
    }

    @Override
    public URL getIssueURL() {
        Object url = config.get("issueTrackerURL");
        if (!(url instanceof String s)) return null;
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
