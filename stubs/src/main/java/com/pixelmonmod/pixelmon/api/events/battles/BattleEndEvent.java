// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import java.util.Map;

import net.minecraftforge.eventbus.api.Event;

public class BattleEndEvent extends Event {
    private final BattleController battleController;
    private final BattleEndCause cause;
    private final boolean abnormal;
    private final Map<BattleParticipant, BattleResults> results;

    public BattleEndEvent(BattleController battleController, BattleEndCause cause, boolean abnormal, Map<BattleParticipant, BattleResults> results) {
        this.battleController = battleController;
        this.cause = cause;
        this.abnormal = abnormal;
        this.results = results;
    }

    public BattleController getBattleController() {
        return this.battleController;
    }

    public BattleEndCause getCause() {
        return this.cause;
    }

    public boolean isAbnormal() {
        return this.abnormal;
    }

    public Map<BattleParticipant, BattleResults> getResults() {
        return this.results;
    }
}
