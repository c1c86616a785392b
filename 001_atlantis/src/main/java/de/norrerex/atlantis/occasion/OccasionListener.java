/*
 * Connects Forge events to OccasionManager: it registers itself on the Forge bus when built,
 * forwards login and logout events, runs the manager's tick once per server tick and applies saved
 * recovery positions at login.
 */
package de.norrerex.atlantis.occasion;

import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.java.Pair;
import de.norrerex.atlantis.util.level.LevelPosition;

import java.util.Optional;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

public class OccasionListener {

    public OccasionListener() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        PlayerReference reference = PlayerReference.get(event.getEntity());
        Pair<Integer, LevelPosition> recovery = OccasionRecovery.pop(reference);
        Optional<Occasion> occasion = OccasionManager.getFor(reference);
        boolean recover = recovery != null;
        // A stored ordinal equal to the occasion's current one sends the player to that moment's
        // start instead. When the recovery teleport runs, the login event is not forwarded, so
        // occasion login handlers do not see it.
        if (recover && occasion.isPresent() && occasion.get().currentMoment.get() == recovery.getA()) {
            recover = false;
            occasion.get().teleportToStart(reference);
        }
        if (recover) recovery.getB().teleport(reference);
        else OccasionManager.handleEvent(event);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        OccasionManager.handleEvent(event);
    }

    @SubscribeEvent
    public void onTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both START and END phases; keeping only END runs
        // OccasionManager.tick once per server tick.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) return;
        OccasionManager.tick();
    }

}
