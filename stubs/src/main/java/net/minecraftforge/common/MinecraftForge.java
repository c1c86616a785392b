// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game's bus: server, player, tick and level events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
