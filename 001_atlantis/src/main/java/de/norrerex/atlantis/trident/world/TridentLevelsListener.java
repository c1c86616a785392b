/*
 * On Forge's server-about-to-start event, forces TridentLevelRegistry's static setup and adds
 * default levels. It then initializes each configured level and finally sets the initialized flag,
 * so levels added afterwards load immediately.
 */
package de.norrerex.atlantis.trident.world;

import de.norrerex.atlantis.AtlantisLogger;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.server.FMLServerAboutToStartEvent;

@Mod.EventBusSubscriber(modid = "atlantis", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TridentLevelsListener {

    @SubscribeEvent
    public static void onServerStart(FMLServerAboutToStartEvent event) {
        TridentLevelRegistry.bootstrap();

        TridentLevels levels = TridentLevels.getInstance();
        levels.addDefaults();
        for(TridentLevel level : levels.getLevels().values()) {
            try {
                // A level that fails is logged and skipped; the loop goes on, and the flag is
                // still set afterwards.
                level.initialize();
            } catch (InvalidTridentLevelException e) {
                AtlantisLogger.error("Failed to initialize TridentWorld!");
                e.printStackTrace();
            }
        }
        TridentLevels.setInitialized();
    }
}
