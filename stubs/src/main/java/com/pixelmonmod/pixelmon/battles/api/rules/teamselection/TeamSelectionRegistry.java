// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.battles.api.rules.teamselection;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.api.storage.PartyStorage;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class TeamSelectionRegistry {
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the battle's members in order; the stand-in has no team selection screen, start()
     * begins the battle at once.
     */
    public static class Builder {
        private final List<BattleParticipant> members = new ArrayList<>();
        private Consumer<BattleController> battleStartConsumer = controller -> {};

        /**
         * Players only: the stand-in has no trainers or wild Pokemon.
         */
        public Builder members(Entity... entities) {
            for (Entity entity : entities) {
                if (!(entity instanceof ServerPlayer player)) {
                    throw new IllegalArgumentException("Stand-in battles take players only: " + entity);
                }
                this.members.add(new PlayerParticipant(player, new PartyStorage(player.m_20148_())));
            }
            return this;
        }

        public Builder members(PartyStorage... parties) {
            for (PartyStorage party : parties) {
                this.members.add(new PlayerParticipant(null, party));
            }
            return this;
        }

        public Builder battleStartConsumer(Consumer<BattleController> battleStartConsumer) {
            this.battleStartConsumer = battleStartConsumer;
            return this;
        }

        /**
         * The first half of the members is team 0, the rest team 1. Posts BattleStartedEvent.Post
         * on Pixelmon.EVENT_BUS, then hands the controller to the start consumer.
         */
        public BattleController start() {
            for (int i = 0; i < this.members.size(); i++) {
                this.members.get(i).team = i < (this.members.size() + 1) / 2 ? 0 : 1;
            }
            BattleController controller = new BattleController(this.members);
            Pixelmon.EVENT_BUS.post(new BattleStartedEvent.Post(controller));
            this.battleStartConsumer.accept(controller);
            return controller;
        }
    }
}
