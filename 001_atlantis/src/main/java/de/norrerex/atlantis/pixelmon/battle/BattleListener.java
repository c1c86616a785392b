/*
 * Callbacks a Battle invokes with a Start ticket when a matched battle begins and an End ticket
 * when it ends.
 */
package de.norrerex.atlantis.pixelmon.battle;

import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

public interface BattleListener<A extends BattleParticipant, B extends BattleParticipant> {
    void onBattleStart(Battle.Ticket.Start<A, B> ticket);
    void onBattleEnd(Battle.Ticket.End<A, B> ticket);
}
