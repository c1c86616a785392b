// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.fml.loading;

import java.util.List;

public class FMLLoader {
    private static LoadingModList loadingModList = new LoadingModList(List.of());

    public static LoadingModList getLoadingModList() {
        return loadingModList;
    }

    /** Set by the stand-in server's loader once the mods.toml files are read. */
    public static void setLoadingModList(LoadingModList list) {
        loadingModList = list;
    }
}
