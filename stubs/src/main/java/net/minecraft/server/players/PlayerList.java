// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players online, and the operators. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new ConcurrentHashMap<>();
    private final ServerOpList ops = new ServerOpList();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Joins a player whose connection is set up: announces it, adds it, posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        broadcast(Component.m_237113_(player.m_36316_().getName() + " joined the game"));
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
        player.m_143399_(player.f_36095_);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Removes a player that left: posts PlayerLoggedOutEvent first, closes its screen, then removes it. */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.f_36096_ != player.f_36095_) player.m_9230_();
        players.remove(player);
        playersByUUID.remove(player.m_20148_(), player);
    }

    /** Every player leaves (the server stops). */
    public void removeAll() {
        for (ServerPlayer player : new ArrayList<>(players)) remove(player);
    }

    /** A system message to every player and the console (as vanilla's broadcastSystemMessage). */
    public void broadcast(Component component) {
        server.m_213846_(component);
        for (ServerPlayer player : players) player.m_213846_(component);
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayer */
    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        return playersByUUID.get(uuid);
    }

    /** getPlayerByName (ignoring case) */
    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** The names of the players online. */
    public String[] getPlayerNamesArray() {
        String[] names = new String[players.size()];
        for (int i = 0; i < names.length; i++) names[i] = players.get(i).m_36316_().getName();
        return names;
    }

    /** getOps */
    public ServerOpList m_11307_() {
        return ops;
    }
}
