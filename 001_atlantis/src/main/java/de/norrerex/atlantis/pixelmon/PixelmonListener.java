/*
 * Subscribes itself to Pixelmon's event bus on construction and passes battle start and end events
 * on to AtlantisBattles.
 */
package de.norrerex.atlantis.pixelmon;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;

import de.norrerex.atlantis.pixelmon.battle.AtlantisBattles;

import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class PixelmonListener {
    public PixelmonListener() {
        Pixelmon.EVENT_BUS.register(this);
    }

    /**
     * LOWEST priority lets the other subscribers handle the start event before the registered
     * battles see it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBattleStart(BattleStartedEvent.Post event) {
        AtlantisBattles.onBattleStart(event);
    }

    @SubscribeEvent
    public void onBattleEnd(BattleEndEvent event) {
        AtlantisBattles.onBattleEnd(event);
    }
}
