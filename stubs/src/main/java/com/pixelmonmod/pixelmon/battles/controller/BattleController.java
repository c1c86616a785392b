// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.battles.controller;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A running battle. The stand-in fights nothing: whoever drives it (a test, the console) ends it
 * with the results it wants through endBattle.
 */
public class BattleController {
    public final List<BattleParticipant> participants = new ArrayList<>();

    public BattleController(List<BattleParticipant> participants) {
        for (BattleParticipant participant : participants) {
            participant.bc = this;
            this.participants.add(participant);
        }
    }

    /**
     * Every participant (itself included) on the given participant's team.
     */
    public List<BattleParticipant> getTeam(BattleParticipant participant) {
        List<BattleParticipant> team = new ArrayList<>();
        for (BattleParticipant other : this.participants) {
            if (other.team == participant.team) {
                team.add(other);
            }
        }
        return team;
    }

    /**
     * Posts BattleEndEvent on Pixelmon.EVENT_BUS; any cause but NORMAL is abnormal.
     */
    public void endBattle(BattleEndCause cause, Map<BattleParticipant, BattleResults> results) {
        Pixelmon.EVENT_BUS.post(new BattleEndEvent(this, cause, cause != BattleEndCause.NORMAL, results));
    }
}
