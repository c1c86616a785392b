package de.norrerex.atlantis.file.datatypes;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

/**
 * Data of one player, keyed by the player's UUID. An implementer with a public (ServerPlayer)
 * constructor gets an entry made on join; onLogin and onLogout are called on join and leave.
 */
public interface PlayerData extends NamedData {

    /**
     * The online player, or null.
     */
    ServerPlayer getPlayerEntity();

    default Optional<ServerPlayer> getPlayerEntitySafely() {
        return Optional.ofNullable(this.getPlayerEntity());
    }

    default void onLogin(ServerPlayer player) {}

    default void onLogout(ServerPlayer player) {}
}
