// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Pixelmon's own event bus (battle events are posted here, not on the Forge bus).
 */
public class Pixelmon {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
