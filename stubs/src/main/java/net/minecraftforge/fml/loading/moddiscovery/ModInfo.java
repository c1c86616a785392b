// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.fml.loading.moddiscovery;

import java.util.Map;
import java.util.Optional;

import net.minecraftforge.forgespi.language.IModInfo;

/** One [[mods]] table of a mods.toml. */
public class ModInfo implements IModInfo {
    private final ModFileInfo owningFile;
    private final Map<String, Object> config;

    public ModInfo(ModFileInfo owningFile, Map<String, Object> config) {
        this.owningFile = owningFile;
        this.config = config;
    }

    /**
     * A missing modId gives null here; Forge rejects such a file.
     */
    @Override
    public String getModId() {
        return (String) config.get("modId");
    }

    @Override
    public String getDisplayName() {
        Object name = config.get("displayName");
        return name instanceof String s ? s : getModId();
    }

    /**
     * Returns the raw string, where Forge returns an ArtifactVersion.
     */
    @Override
    public String getVersion() {
        Object version = config.get("version");
        return version instanceof String s ? s : "1";
    }

    @Override
    public ModFileInfo getOwningFile() {
        return owningFile;
    }

    /** A key of this mod's [[mods]] table. */
    @SuppressWarnings("unchecked")
    public <T> Optional<T> getConfigElement(String key) {
        return Optional.ofNullable((T) config.get(key));
    }

    @Override
    public String toString() {
        return getModId();
    }
}
