// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.border;

import java.util.ArrayList;
import java.util.List;

public class WorldBorder {
    private final List<BorderChangeListener> listeners = new ArrayList<>();

    /** addListener */
    public void m_61929_(BorderChangeListener listener) { listeners.add(listener); }
}
