/*
 * On ServerAboutToStartEvent, forces registry initialization, loads the level configuration, adds
 * defaults, initializes every level against the server, then marks levels initialized so later
 * additions load immediately.
 */
package de.norrerex.atlantis.trident.level;

import de.norrerex.atlantis.AtlantisLogger;

import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "atlantis", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TridentLevelsListener {
    @SubscribeEvent
    public static void onServerStart(ServerAboutToStartEvent event) {
        TridentLevelRegistry.bootstrap();
        TridentLevels levels = TridentLevels.instance();
        levels.addDefaults();
        for (TridentLevel level : levels.getLevels().values()) {
            // A failing level is logged and skipped so the remaining levels still initialize.
            try {
                level.initialize(event.getServer());
            } catch (InvalidTridentLevelException e) {
                AtlantisLogger.error("Failed to initialize TridentWorld!");
                e.printStackTrace();
            }
        }
        TridentLevels.setInitialized();
    }
}
