// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.forgespi.language;

import java.net.URL;
import java.util.List;

/** One mods.toml (one mod file: a jar or a classes directory). */
public interface IModFileInfo {
    List<IModInfo> getMods();

    URL getIssueURL();
}
