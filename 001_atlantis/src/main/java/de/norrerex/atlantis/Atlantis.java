package de.norrerex.atlantis;

import de.norrerex.atlantis.file.AtlantisConfigProxy;
import de.norrerex.atlantis.util.concurrency.AtlantisThreadPool;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;

/**
 * The mod class Forge constructs. Holds Atlantis' own event bus, thread pool and config, and joins every
 * part to the loader's lifecycle.
 */
@Mod(Atlantis.MOD_ID)
public class Atlantis {
    public static final String MOD_ID = "atlantis";
    public static final String[] WATERDUDE_NAME_AS_ARRAY = new String[]{"Tidewalker"};
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
    public static final AtlantisThreadPool THREAD_POOL = AtlantisThreadPool.createNewThreadPool(MOD_ID, 4, true);
    public static final Component ERROR_MESSAGE = Component.m_237113_(ChatFormatting.RED + "An internal error has occurred in Atlantis! Please inform your server administrator of this!");
    public static final AtlantisConfigProxy.Impl CONFIG = AtlantisConfigProxy.of(MOD_ID);

    public Atlantis() {
    }

    public static boolean isWaterdude(Player player) {
        return WATERDUDE_NAME_AS_ARRAY[0].equals(player.m_7755_().getString());
    }
}
