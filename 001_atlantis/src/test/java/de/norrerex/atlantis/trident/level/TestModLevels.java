package de.norrerex.atlantis.trident.level;

import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The test mod defines a level of its own generator before the server builds its levels. */
@Mod.EventBusSubscriber(modid = "atlantistest", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TestModLevels {
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onServerStart(ServerAboutToStartEvent event) {
        // The key is lower-cased; the factory may hand on to a built-in one.
        TridentLevelRegistry.registerChunkGenerator("T4", "Flat", (level, args) -> TridentLevelRegistry.getChunkGenerator(TridentLevelRegistry.SUPERFLAT_CHUNK_GENERATOR, level, args).orElse(null));
        TridentLevel.builder("t4", "startup").chunkGenerator("t4:flat", "minecraft:stone")
                .structureSettings(TridentLevelRegistry.NO_STRUCTURES_STRUCTURE_SETTINGS)
                .dimensionType(TridentLevelRegistry.UNIQUE_OVERWORLD_DIMENSION_TYPE).build();
    }
}
