// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private final ModLoadingContext context;

    private FMLJavaModLoadingContext(ModLoadingContext context) {
        this.context = context;
    }

    /** The context of the mod being loaded. */
    public static FMLJavaModLoadingContext get() {
        return new FMLJavaModLoadingContext(ModLoadingContext.get());
    }

    /** The mod's own bus: the loader posts the mod lifecycle events (FMLCommonSetupEvent, ...) there. */
    public IEventBus getModEventBus() {
        return context.getModEventBus();
    }
}
