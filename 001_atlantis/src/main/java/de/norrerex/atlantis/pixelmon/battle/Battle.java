/*
 * Describes one expected two-sided Pixelmon battle: which participant classes and predicates
 * identify side A and side B, which entities or parties fight, and optionally where and in which
 * level to place them. battle() turns the participants into a team selection builder whose start
 * callback runs onBattleStart. A Battle never built that way reacts instead to start events
 * forwarded by AtlantisBattles. checkBattle decides whether a controller matches; on a match
 * listeners get a Start or End ticket, and a matching end also queues this Battle's key for
 * deregistration.
 */
package de.norrerex.atlantis.pixelmon.battle;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Either;
import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.api.storage.PartyStorage;
import com.pixelmonmod.pixelmon.battles.api.rules.teamselection.TeamSelectionRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import de.norrerex.atlantis.util.java.Pair;
import de.norrerex.atlantis.util.level.LazyLevel;
import de.norrerex.atlantis.util.level.Position;
import de.norrerex.atlantis.util.server.ServerUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Battle<A extends BattleParticipant, B extends BattleParticipant> {
    private final Class<A> aType;
    private final Class<B> bType;
    private final Predicate<A> aTest;
    private final Predicate<B> bTest;
    /**
     * Listeners are called in the order they were added.
     */
    private final List<BattleListener<A, B>> listeners = Lists.newArrayList();
    /**
     * Each side is either an entity or a party storage; both stay null until participants(...) is
     * called, and battle() and teleport() need them set.
     */
    private Either<Entity, PartyStorage> a = null;
    private Either<Entity, PartyStorage> b = null;
    private Position aPosition = null;
    private Position bPosition = null;
    private LazyLevel level = null;
    /**
     * Set as soon as battle() hands out a builder, whether or not that builder is ever started;
     * from then on forwarded start events are ignored and only the builder's callback starts this
     * Battle.
     */
    private boolean battleBuilderCreated = false;

    protected Battle(Class<A> aType, Class<B> bType, Predicate<A> aTest, Predicate<B> bTest) {
        this.aType = aType;
        this.bType = bType;
        this.aTest = aTest;
        this.bTest = bTest;
    }

    public Battle<A, B> listener(BattleListener<A, B> listener) {
        listeners.add(listener);
        return this;
    }

    public Battle<A, B> level(LazyLevel level) {
        this.level = level;
        return this;
    }

    public Battle<A, B> level(String key) {
        return level(LazyLevel.of(key));
    }

    public Battle<A, B> level(String mod, String key) {
        return level(LazyLevel.of(mod, key));
    }

    public Battle<A, B> level(ResourceLocation location) {
        return level(LazyLevel.of(location));
    }

    public Battle<A, B> level(ResourceKey<Level> level) {
        return level(LazyLevel.of(level));
    }

    public Battle<A, B> level(Level level) {
        return level(LazyLevel.of(level));
    }

    public Battle<A, B> participants(Entity a, Entity b) {
        return a(a).b(b);
    }

    public Battle<A, B> participants(PartyStorage a, Entity b) {
        return a(a).b(b);
    }

    public Battle<A, B> participants(Entity a, PartyStorage b) {
        return a(a).b(b);
    }

    public Battle<A, B> participants(PartyStorage a, PartyStorage b) {
        return a(a).b(b);
    }

    protected Battle<A, B> a(Entity a) {
        this.a = Either.left(a);
        return this;
    }

    protected Battle<A, B> b(Entity b) {
        this.b = Either.left(b);
        return this;
    }

    protected Battle<A, B> a(PartyStorage a) {
        this.a = Either.right(a);
        return this;
    }

    protected Battle<A, B> b(PartyStorage b) {
        this.b = Either.right(b);
        return this;
    }

    public Battle<A, B> positions(Position a, Position b) {
        this.aPosition = a;
        this.bPosition = b;
        return this;
    }

    /**
     * Needs both positions and both participants. A party is resolved through ServerUtils.player
     * with the party's uuid, and if either side cannot be resolved nobody is moved.
     */
    public Battle<A, B> teleport() {
        if (this.aPosition != null && this.bPosition != null && this.a != null && this.b != null) {
            Entity a = null;
            Entity b = null;
            if (this.a.left().isPresent()) {
                a = this.a.left().get();
            } else if (this.a.right().isPresent()) {
                a = ServerUtils.player(this.a.right().get().uuid).orElse(null);
            }
            if (this.b.left().isPresent()) {
                b = this.b.left().get();
            } else if (this.b.right().isPresent()) {
                b = ServerUtils.player(this.b.right().get().uuid).orElse(null);
            }

            if (a != null && b != null) {
                // With a level set both sides are moved into it; otherwise each side uses the
                // one-argument Position.teleport.
                if (this.level != null) {
                    this.aPosition.teleport(a, this.level.getLevel());
                    this.bPosition.teleport(b, this.level.getLevel());
                } else {
                    this.aPosition.teleport(a);
                    this.bPosition.teleport(b);
                }
            }
        }

        return this;
    }

    /**
     * Throws IllegalStateException when either participant is unset.
     */
    public TeamSelectionRegistry.Builder battle() {
        if (this.a != null && this.b != null) {
            this.battleBuilderCreated = true;
            TeamSelectionRegistry.Builder builder = TeamSelectionRegistry.builder();

            // Exactly one side of each Either is present, so each participant is added once,
            // through the members overload for its kind.
            this.a.left().ifPresent(builder::members);
            this.a.right().ifPresent(builder::members);
            this.b.left().ifPresent(builder::members);
            this.b.right().ifPresent(builder::members);

            return builder.battleStartConsumer(this::onBattleStart);
        } else {
            throw new IllegalStateException("Null participants for Atlantis battle!");
        }
    }

    /**
     * AtlantisBattles calls this for every start event on Pixelmon's bus, so a Battle that was
     * never built reacts to any battle whose participants pass checkBattle.
     */
    protected void forwardBattleStartEvent(BattleStartedEvent.Post event) { //ensures listeners aren't accidentally called if this battle DIDN'T call it
        if (!this.battleBuilderCreated) {
            onBattleStart(event.getBattleController());
        }
    }

    /**
     * Accepts only battles with exactly two participants. Each participant is tried as side A
     * first, then as side B, and the cast happens only after isInstance confirms the class.
     * Example: if both types and tests accept every player, the first listed participant becomes A
     * and the second B. The match fails if either side stays unfilled or if A counts B among its
     * allies.
     */
    @SuppressWarnings("unchecked")
    protected Optional<Pair<A, B>> checkBattle(BattleController battle) {
        if (battle.participants.size() != 2) {
            return Optional.empty();
        }

        A a = null;
        B b = null;
        for (BattleParticipant bp : battle.participants) {
            // The a == null check keeps the first accepted participant as A, so a second one that
            // would also pass as A is tried as B instead.
            if (a == null && this.aType.isInstance(bp) && this.aTest.test((A) bp)) {
                a = (A) bp;
            } else if (b == null && this.bType.isInstance(bp) && this.bTest.test((B) bp)) {
                b = (B) bp;
            }
        }

        if (a == null || b == null || a.getAllies().contains(b)) {
            return Optional.empty();
        } else {
            return Optional.of(Pair.of(a, b));
        }
    }

    /**
     * Runs teleport() before any listener is called; the ticket carries each side's team as the
     * controller reports it.
     */
    protected void onBattleStart(BattleController battle) { //executed whenever the battle is built via battle() OR forwardBattleStartEvent is called!
        this.checkBattle(battle).ifPresent(participants -> {
            teleport();
            A a = participants.getA();
            B b = participants.getB();
            Ticket.Start<A, B> ticket = new Ticket.Start<>(a, b, battle.getTeam(a), battle.getTeam(b), battle);
            for (BattleListener<A, B> listener : this.listeners) {
                listener.onBattleStart(ticket);
            }
        });
    }

    /**
     * Runs for every battle end; only a matching battle notifies listeners and adds uuid to
     * toDeregister, which AtlantisBattles removes afterwards.
     */
    protected void onBattleEnd(BattleEndEvent event, UUID uuid, List<UUID> toDeregister) {
        final BattleController battle = event.getBattleController();
        this.checkBattle(battle).ifPresent(participants -> {
            A a = participants.getA();
            B b = participants.getB();
            Ticket.End<A, B> ticket = new Ticket.End<>(a, b, battle.getTeam(a), battle.getTeam(b), battle, event);
            for (BattleListener<A, B> listener : this.listeners) {
                listener.onBattleEnd(ticket);
            }
            toDeregister.add(uuid);
        });
    }

    /**
     * Carries a matched battle's two participants, their teams as returned by the controller, and
     * the controller itself.
     */
    public static class Ticket<A extends BattleParticipant, B extends BattleParticipant> {
        private final A a;
        private final B b;
        private final List<BattleParticipant> aTeam;
        private final List<BattleParticipant> bTeam;
        private final BattleController battle;

        protected Ticket(A a, B b, List<BattleParticipant> aTeam, List<BattleParticipant> bTeam, BattleController battle) {
            this.a = a;
            this.b = b;
            this.aTeam = aTeam;
            this.bTeam = bTeam;
            this.battle = battle;
        }

        public A getA() {
            return this.a;
        }

        public B getB() {
            return this.b;
        }

        public List<BattleParticipant> getATeam() {
            return this.aTeam;
        }

        public List<BattleParticipant> getBTeam() {
            return this.bTeam;
        }

        public BattleController getBattle() {
            return this.battle;
        }

        /**
         * Marks a ticket built when a matching battle starts; it adds nothing to the base ticket.
         */
        public static class Start<A extends BattleParticipant, B extends BattleParticipant> extends Ticket<A, B> {
            protected Start(A a, B b, List<BattleParticipant> aTeam, List<BattleParticipant> bTeam, BattleController battle) {
                super(a, b, aTeam, bTeam, battle);
            }
        }

        public static class End<A extends BattleParticipant, B extends BattleParticipant> extends Ticket<A, B> {
            private final Map<BattleParticipant, BattleResults> results;
            private final boolean abnormal;
            private final BattleEndCause cause;

            /**
             * The results, abnormal flag and cause are read from the end event when the ticket is
             * built.
             */
            protected End(A a, B b, List<BattleParticipant> aTeam, List<BattleParticipant> bTeam, BattleController battle, BattleEndEvent event) {
                super(a, b, aTeam, bTeam, battle);
                this.abnormal = event.isAbnormal();
                this.cause = event.getCause();
                this.results = event.getResults();
            }

            /**
             * Calls exactly one callback per side. A missing result counts as DEFEAT, and anything
             * other than VICTORY or DRAW goes to the loses callback. Example: results {a: VICTORY,
             * b: DEFEAT} call aWins(a) and bLoses(b); if b has no entry in the map, bLoses(b)
             * still runs.
             */
            public void execute(Consumer<A> aWins, Consumer<B> bWins, Consumer<A> aLoses, Consumer<B> bLoses, Consumer<A> aDraws, Consumer<B> bDraws) {
                A a = this.getA();
                B b = this.getB();

                switch (Optional.ofNullable(this.getAResults()).orElse(BattleResults.DEFEAT)) {
                    case VICTORY -> aWins.accept(a);
                    case DRAW -> aDraws.accept(a);
                    default -> aLoses.accept(a);
                }
                switch (Optional.ofNullable(this.getBResults()).orElse(BattleResults.DEFEAT)) {
                    case VICTORY -> bWins.accept(b);
                    case DRAW -> bDraws.accept(b);
                    default -> bLoses.accept(b);
                }
            }

            public BattleResults getAResults() {
                // Looks up by the participant object and returns null when the event holds no
                // result for it.
                return this.results.get(this.getA());
            }

            public BattleResults getBResults() {
                return this.results.get(this.getB());
            }

            public Map<BattleParticipant, BattleResults> getResults() {
                return this.results;
            }

            public boolean isAbnormal() {
                return this.abnormal;
            }

            public BattleEndCause getCause() {
                return this.cause;
            }
        }
    }
}
