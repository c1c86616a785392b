// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;

import net.minecraftforge.eventbus.api.Event;

public class BattleStartedEvent extends Event {
    private final BattleController battleController;

    protected BattleStartedEvent(BattleController battleController) {
        this.battleController = battleController;
    }

    public BattleController getBattleController() {
        return this.battleController;
    }

    /**
     * Posted on Pixelmon.EVENT_BUS once the battle has started.
     */
    public static class Post extends BattleStartedEvent {
        public Post(BattleController battleController) {
            super(battleController);
        }
    }
}
