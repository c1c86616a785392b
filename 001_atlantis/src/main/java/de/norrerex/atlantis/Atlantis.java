/*
 * Boots Atlantis inside Forge. Static initialisation builds the shared event bus, thread pool and
 * config proxy. The constructor finds permissions and configs, hooks setup onto the mod bus and
 * registers this instance on the game bus, so its @SubscribeEvent methods receive commands,
 * permission gathering, logins, logouts and server stop. Setup then registers data, initialises
 * configs and starts Trident, the UI, occasions and placeholders, in that order. On stop, every
 * config instance is destructed before all pools are shut down.
 */
package de.norrerex.atlantis;

import de.norrerex.atlantis.file.AtlantisConfig;
import de.norrerex.atlantis.file.AtlantisConfigFinder;
import de.norrerex.atlantis.file.AtlantisConfigProxy;
import de.norrerex.atlantis.file.AtlantisData;
import de.norrerex.atlantis.occasion.OccasionManager;
import de.norrerex.atlantis.permission.Permissions;
import de.norrerex.atlantis.pixelmon.AtlantisPixelmon;
import de.norrerex.atlantis.playerdata.UUIDNameCache;
import de.norrerex.atlantis.trident.Trident;
import de.norrerex.atlantis.ui.api.AtlantisUI;
import de.norrerex.atlantis.ui.api.PageOptions;
import de.norrerex.atlantis.util.concurrency.AtlantisThreadPool;
import de.norrerex.atlantis.util.network.NetworkUtils;
import de.norrerex.atlantis.util.placeholder.AtlantisPlaceholderProxy;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;

/**
 * The mod class Forge constructs. Holds Atlantis' own event bus, thread pool and config, and joins every
 * part to the loader's lifecycle.
 */
@Mod(Atlantis.MOD_ID)
public class Atlantis {
    public static final String MOD_ID = "atlantis";
    public static final String[] WATERDUDE_NAME_AS_ARRAY = new String[]{"Tidewalker"};
    /**
     * Atlantis' own bus, separate from Forge's game bus; listeners for Atlantis events, such as
     * the leaderboard events in ConfigFileTest, are added here.
     */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
    /**
     * Shared across the mod; onStopped shuts it down along with every other pool, so nothing may
     * be submitted to it after the server has stopped.
     */
    public static final AtlantisThreadPool THREAD_POOL = AtlantisThreadPool.createNewThreadPool(MOD_ID, 4, true).keepAlive(false);
    /**
     * Built once and reused; players see it in dark red when an operation fails internally.
     */
    public static final Component ERROR_MESSAGE = Component.m_237113_(ChatFormatting.DARK_RED + "An internal error has occurred in Atlantis! Please inform your server administrator of this!");

    static {
        // The first config instance registers Pixelmon's type adapters, so Pixelmon is detected before CONFIG.
        AtlantisPixelmon.register();
        // PageOptions and TridentListener copy the form factors when their classes load.
        PageOptions.FormFactor.createDefaults();
    }

    /**
     * Static initialisers run in text order, so this line runs only after the static block above
     * has finished.
     */
    public static final AtlantisConfigProxy.Impl CONFIG = AtlantisConfigProxy.of(MOD_ID);

    public Atlantis() {
        Trident.registerModLoadingContext();
        Permissions.find();
        // Configs are only found here; they are initialised later, in setup.
        AtlantisConfigFinder.find();
        // setup runs at common setup, on the mod bus, not on the game bus.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::setup);
        // Only the @SubscribeEvent methods below are picked up from this instance.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void setup(FMLCommonSetupEvent event) {
        AtlantisData.register();
        // Runs after AtlantisData.register on the line above and before Trident, the UI and
        // occasions start.
        AtlantisConfigFinder.init(true);
        Trident.init(event);
        AtlantisUI.register();
        OccasionManager.register();
        AtlantisPlaceholderProxy.bootstrap();
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        Trident.COMMAND.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void gatherPermissions(PermissionGatherEvent.Nodes event) {
        Permissions.gather(event);
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login events fire on the server, so the entity is a ServerPlayer.
        ServerPlayer player = (ServerPlayer) event.getEntity();
        // The address and the name cache are filled before the config and Trident see the player.
        NetworkUtils.addAddress(player);
        UUIDNameCache.add(player);
        AtlantisConfig.onPlayerJoin(player);
        Trident.login(player);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        AtlantisConfig.onPlayerLeave((ServerPlayer) event.getEntity());
    }

    @SubscribeEvent
    public void onStopped(ServerStoppedEvent event) {
        // Runs before shutdownAll, so work the configs hand to a pool while they are destructed
        // can still be accepted.
        AtlantisConfig.getAllInstances().forEach(AtlantisConfig::destruct);
        AtlantisThreadPool.shutdownAll();
    }

    /**
     * True only when the string of the player's name component equals the array's single entry
     * exactly; case matters.
     */
    public static boolean isWaterdude(Player player) {
        return WATERDUDE_NAME_AS_ARRAY[0].equals(player.m_7755_().getString());
    }
}
