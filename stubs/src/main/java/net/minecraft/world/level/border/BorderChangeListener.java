// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.border;

public interface BorderChangeListener {
    /** Passes every change on to another border (changes are plain in the stand-in). */
    class DelegateBorderChangeListener implements BorderChangeListener {
        private final WorldBorder worldBorder;

        public DelegateBorderChangeListener(WorldBorder worldBorder) { this.worldBorder = worldBorder; }
    }
}
