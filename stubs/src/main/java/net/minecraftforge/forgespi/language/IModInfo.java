// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.forgespi.language;

/** One mod of a mods.toml. */
public interface IModInfo {
    String getModId();

    String getDisplayName();

    /** The version as written in mods.toml; toString() gives it. */
    Object getVersion();

    IModFileInfo getOwningFile();
}
