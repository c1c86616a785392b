/*
 * Drives deferred menu actions and periodic refreshes from Forge tick events. At the start of each
 * server tick it advances a tick counter and walks AtlantisUI.FUTURE_OPEN. For an entry with a
 * null page it closes the menu, and otherwise it opens the queued page. An entry stays queued for
 * a later tick when its player is not found or still has another menu open. At the start of each
 * player tick it refreshes an open Atlantis menu according to its refresh rate, using the counter
 * the server handler advances.
 */
package de.norrerex.atlantis.ui.internal;

import de.norrerex.atlantis.ui.api.AtlantisUI;
import de.norrerex.atlantis.ui.api.Page;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.server.ServerLifecycleHooks;

public class InventoryListener {
    /**
     * Counts server tick starts; onPlayerTick tests this count against each menu's refresh rate.
     */
    private long tick = 0;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.side == LogicalSide.SERVER && event.phase == TickEvent.Phase.START) {
            ++this.tick;
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // Removing through the iterator lets handled entries leave the map during the walk.
            Iterator<Map.Entry<UUID, Page>> iterator = AtlantisUI.FUTURE_OPEN.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, Page> entry = iterator.next();
                UUID uuid = entry.getKey();
                Page page = entry.getValue();
                ServerPlayer player = server.m_6846_().m_11259_(uuid);
                if (player == null) continue;
                // A null page means the open menu should be closed
                if (page == null) {
                    // Falls back to window id 0 when f_36096_ is null.
                    int windowId = player.f_36096_ == null ? 0 : player.f_36096_.f_38840_;
                    player.m_6915_();
                    player.f_8906_.m_141995_(new ClientboundContainerClosePacket(windowId));
                    player.m_150109_().m_6596_();
                    iterator.remove();
                    continue;
                }
                // Only open once the player has no other menu open
                if (player.f_36096_ != player.f_36095_) continue;
                AtlantisUI.open(player, page);
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.side == LogicalSide.SERVER && event.phase == TickEvent.Phase.START) {
            ServerPlayer serverPlayer = (ServerPlayer)event.player;
            if (serverPlayer.f_36096_ instanceof AtlantisContainerMenuInternal) {
                AtlantisContainerMenuInternal container = (AtlantisContainerMenuInternal)serverPlayer.f_36096_;
                long refreshRate = container.getInnerContainer().getOptions().getRefreshRate();
                // A rate below 2 updates every tick; otherwise only ticks divisible by the rate
                // update, so rate 20 updates at ticks 20, 40 and 60.
                if (refreshRate < 2 || this.tick % refreshRate == 0) {
                    container.getInnerContainer().onUpdate(serverPlayer, container);
                }
            }
        }
    }
}
