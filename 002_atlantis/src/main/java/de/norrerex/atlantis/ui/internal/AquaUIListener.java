/*
 * Forge tick handlers for AquaUI. On each server tick they work through AquaUI.futureOpen: an
 * entry with a null page closes the player's window, and an entry with a page opens it once the
 * player has no other container open. Entries are removed only after they are handled, so offline
 * players and players busy with another container are retried on later ticks. On each player tick
 * an open AquaUIContainer is refreshed at its page's refresh rate, timed by the server tick
 * counter.
 */
package de.norrerex.atlantis.ui.internal;

import de.norrerex.atlantis.ui.api.AquaUI;
import de.norrerex.atlantis.ui.api.IPage;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.play.server.SCloseWindowPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class AquaUIListener {

    /**
     * Counts server ticks since this listener was created; onPlayerTick uses it to time refreshes.
     */
    private long tick = 0L;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.side == LogicalSide.SERVER && event.phase == TickEvent.Phase.START) {
            this.tick++;
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

            Iterator<Map.Entry<UUID, IPage>> iterator = AquaUI.futureOpen.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, IPage> entry = iterator.next();
                UUID uuid = entry.getKey();
                IPage page = entry.getValue();
                ServerPlayerEntity player = server.getPlayerList().getPlayerByUUID(uuid);
                // Entries for offline or fake players stay in the map and are tried again on the
                // next tick.
                if (player != null && !(player instanceof FakePlayer)) {
                    if (page == null) {
                        IPage openPage = null;
                        // The page is read before closing so that afterClose can be called on it
                        // once the entry has been removed.
                        if (player.openContainer instanceof IAquaContainer) {
                            IAquaContainer container = (IAquaContainer) player.openContainer;
                            openPage = container.getAquaUIInventory().page;
                        }
                        int windowId = player.openContainer == null ? 0 : player.openContainer.windowId;
                        SCloseWindowPacket closePacket = new SCloseWindowPacket(windowId);
                        player.closeContainer();
                        player.connection.sendPacket(closePacket);
                        player.inventory.markDirty();
                        iterator.remove();
                        if (openPage != null) openPage.afterClose(player);
                    } else if (player.openContainer == player.container) {
                        AquaUI.openUI(player, page);
                        iterator.remove();
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.side == LogicalSide.SERVER && event.phase == TickEvent.Phase.START) {
            ServerPlayerEntity player = (ServerPlayerEntity) event.player;
            if (player.openContainer instanceof AquaUIContainer) {
                AquaUIContainer container = (AquaUIContainer) player.openContainer;
                long refreshRate = container.getAquaUIInventory().page.getPageOptions(player).getRefreshRate();
                // A rate below 2 refreshes every tick; a rate of 20 refreshes when the server tick
                // count is a multiple of 20.
                if (refreshRate < 2L || this.tick % refreshRate == 0L) container.getAquaUIInventory().onUpdate(player, container);
            }
        }
    }

}
