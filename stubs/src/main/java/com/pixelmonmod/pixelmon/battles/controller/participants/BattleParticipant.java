// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;

import java.util.ArrayList;
import java.util.List;

/**
 * One side's member in a battle; the controller sets bc and team when the battle starts.
 */
public abstract class BattleParticipant {
    public BattleController bc;
    public int team;

    /**
     * The other participants on this participant's team.
     */
    public List<BattleParticipant> getAllies() {
        List<BattleParticipant> allies = new ArrayList<>(this.bc.getTeam(this));
        allies.remove(this);
        return allies;
    }
}
