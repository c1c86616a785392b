/*
 * Subscribes to the Forge event bus for the "atlantis" mod so onServerStart receives the event
 * posted before the server starts.
 */
package de.norrerex.atlantis.trident.world;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.server.FMLServerAboutToStartEvent;

@Mod.EventBusSubscriber(modid = "atlantis", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TridentWorldsListener {
    @SubscribeEvent
    public static void onServerStart(FMLServerAboutToStartEvent event) {
    }
}
