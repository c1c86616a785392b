// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.storage;

/** Where levels are saved (saving is plain in the stand-in). */
public class LevelStorageSource {
    /** Access to one world's save. */
    public static class LevelStorageAccess {
    }
}
