// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;
    protected BossBarColor color;
    protected BossBarOverlay overlay;

    public BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    /**
     * Only WHITE here; Minecraft has six more colors.
     */
    public enum BossBarColor { WHITE }

    public enum BossBarOverlay { PROGRESS }
}
