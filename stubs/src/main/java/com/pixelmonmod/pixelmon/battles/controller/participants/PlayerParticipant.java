// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.api.storage.PartyStorage;

import net.minecraft.server.level.ServerPlayer;

/**
 * A player side: made from the player (player set) or from the player's party (player null).
 */
public class PlayerParticipant extends BattleParticipant {
    public final ServerPlayer player;
    public final PartyStorage party;

    public PlayerParticipant(ServerPlayer player, PartyStorage party) {
        this.player = player;
        this.party = party;
    }
}
