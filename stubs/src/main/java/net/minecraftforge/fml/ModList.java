// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.fml;

import java.util.List;

import net.minecraftforge.forgespi.language.ModFileScanData;

public class ModList {
    private static ModList instance = new ModList(List.of());
    private final List<ModFileScanData> scanData;

    public ModList(List<ModFileScanData> scanData) {
        this.scanData = scanData;
    }

    public static ModList get() {
        return instance;
    }

    /** Set by the stand-in server's loader. */
    public static void set(ModList list) {
        instance = list;
    }

    public List<ModFileScanData> getAllScanData() {
        return scanData;
    }
}
