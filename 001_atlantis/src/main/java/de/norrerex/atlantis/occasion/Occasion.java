/*
 * Runs a staged event for a group of players: an ordered list of moments, a member roster, a tick
 * counter and callback slots, filled in by the nested Builder and registered with OccasionManager
 * on build. The manager ticks each occasion once per server tick and passes events to it, and the
 * occasion hands ticks and events on to its current moment alone. Progress is the currentMoment
 * ordinal, and an ordinal equal to moments.size() means completed. Leaving a moment ends it (onEnd
 * plus boss bar updates) before the next one starts. Completion fires onComplete, then reset sends
 * every member to their recovery position, and only a repeating occasion starts over.
 */
package de.norrerex.atlantis.occasion;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.java.EventHandler;
import de.norrerex.atlantis.util.java.Pair;
import de.norrerex.atlantis.util.java.interfaces.EventConsumer;
import de.norrerex.atlantis.util.level.LazyLevel;
import de.norrerex.atlantis.util.level.LevelPosition;
import de.norrerex.atlantis.util.level.Position;
import de.norrerex.atlantis.util.server.ServerUtils;
import de.norrerex.atlantis.util.text.MessageUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;

public class Occasion extends EventHandler<Occasion> {

    /**
     * Shared placeholder built with the fixed UUID from Util.f_137441_ instead of a random one; it
     * never passes through Builder.build, so OccasionManager does not hold it.
     */
    public static final Occasion VOID = new Occasion(Util.f_137441_);

    protected final UUID uuid;
    protected final AtomicBoolean repeats;
    protected final AtomicLong tick;
    /**
     * members keeps join order and is copy-on-write so loops such as removeAllMembers can remove
     * while iterating; memberSet mirrors it for membership checks and counts, so the two must
     * always change together.
     */
    protected final List<PlayerReference> members;
    protected final Set<PlayerReference> memberSet;
    /**
     * moments holds moments by ordinal, and momentMap indexes the same wrapped instances by moment
     * UUID together with the index passed to addMoment.
     */
    protected final List<Optional<Moment>> moments;
    protected final Map<UUID, Pair<Integer, Optional<Moment>>> momentMap;
    /**
     * Ordinal of the running moment; values run from 0 to moments.size(), where the top value
     * means completed.
     */
    protected final AtomicInteger currentMoment;
    /**
     * Per-player overrides for where a removed member is sent; players without one fall back to
     * recoveryPosition, which starts at the server spawn point.
     */
    protected final Map<PlayerReference, Optional<LevelPosition>> specificRecoveryPositions;
    protected final AtomicReference<LevelPosition> recoveryPosition;
    /**
     * Each callback slot starts as a no-op lambda, so callers invoke them without null checks.
     */
    protected final AtomicReference<Consumer<Occasion>> onComplete;
    protected final AtomicReference<BiConsumer<Long, Occasion>> onTick;
    protected final AtomicReference<BiConsumer<PlayerReference, Occasion>> onPlayerAdded;
    protected final AtomicReference<BiConsumer<PlayerReference, Occasion>> onPlayerRemoved;
    protected final AtomicReference<BiConsumer<PlayerReference, Occasion>> onPlayerChanged;

    private Occasion() {
        this(UUID.randomUUID());
    }

    private Occasion(UUID uuid) {
        this.uuid = uuid;
        this.repeats = new AtomicBoolean(false);
        this.tick = new AtomicLong(0L);
        this.members = Lists.newCopyOnWriteArrayList();
        this.memberSet = Sets.newHashSet();
        this.moments = Lists.newArrayList();
        this.momentMap = Maps.newHashMap();
        this.currentMoment = new AtomicInteger(0);
        this.specificRecoveryPositions = Maps.newHashMap();
        this.recoveryPosition = new AtomicReference<>(ServerUtils.spawnPoint());
        this.onComplete = new AtomicReference<>(occasion -> {});
        this.onTick = new AtomicReference<>((time, occasion) -> {});
        this.onPlayerAdded = new AtomicReference<>((player, occasion) -> {});
        this.onPlayerRemoved = new AtomicReference<>((player, occasion) -> {});
        this.onPlayerChanged = new AtomicReference<>((player, occasion) -> {});
    }

    /**
     * Runs onStart for whichever moment is current at build time or when a repeating occasion
     * starts over, normally ordinal 0.
     */
    private Occasion init() {
        // With no moments, completed() is already true and no onStart runs.
        this.currentMoment().ifPresent(moment -> moment.onStart.get().accept(moment));
        return this;
    }

    public UUID uuid() {
        return this.uuid;
    }

    public boolean repeats() {
        return this.repeats.get();
    }

    /**
     * Members are always removed. Only repeating occasions rewind progress and start their first
     * moment again, so a single occasion stays completed and its next tick returns true.
     */
    public void reset() {
        // Runs before any rewind, so when reset follows completion there is no current moment and
        // only the occasion-level removal hooks fire.
        this.removeAllMembers();
        if (this.repeats()) {
            this.resetTick();
            this.currentMoment.set(0);
            // Per-player recovery overrides are cleared only here, so a single occasion keeps them
            // after completing.
            this.specificRecoveryPositions.clear();
            for (Optional<Moment> moment : this.moments) moment.ifPresent(Moment::reset);
            this.init();
        }
    }

    public boolean active() {
        return !this.completed();
    }

    public boolean completed() {
        // With three moments, ordinals 0 to 2 are active and 3 is completed; an occasion with no
        // moments is completed from the start.
        return this.currentMoment.get() >= this.moments.size();
    }

    /**
     * Takes any objects PlayerReference.getSafely can resolve; unresolvable ones and existing
     * members are skipped, and the result counts only new members. Each new member is mapped in
     * OccasionManager, replacing any earlier occasion for that player, then occasion hooks fire
     * before the current moment's.
     */
    public int addMembers(Object... members) {
        AtomicInteger added = new AtomicInteger(0);
        for (Object member : members) PlayerReference.getSafely(member).ifPresent(reference -> {
            if (!this.memberSet.contains(reference)) {
                this.members.add(reference);
                this.memberSet.add(reference);
                OccasionManager.addPlayer(reference, this);
                this.onPlayerAdded.get().accept(reference, this);
                this.onPlayerChanged.get().accept(reference, this);
                this.currentMoment().ifPresent(moment -> {
                    moment.onPlayerAdded.get().accept(reference, moment);
                    moment.onPlayerChanged.get().accept(reference, moment);
                });
                added.getAndIncrement();
            }
        });
        return added.get();
    }

    public boolean isMember(Object reference) {
        return PlayerReference.getSafely(reference).map(this.memberSet::contains).orElse(false);
    }

    @Override
    public boolean playerValid(Player player) {
        return this.isMember(player);
    }

    /**
     * List.add(index, ...) needs 0 <= index <= momentCount(), otherwise it throws
     * IndexOutOfBoundsException.
     */
    public Moment addMoment(int index, Moment moment) {
        Optional<Moment> wrappedMoment = Optional.of(moment);
        this.moments.add(index, wrappedMoment);
        this.momentMap.put(moment.uuid(), Pair.of(index, wrappedMoment));
        return moment;
    }

    /**
     * Returns the live list, not a copy; OccasionManager reads it to drop an occasion's player
     * mappings.
     */
    protected List<PlayerReference> membersDirect() {
        return this.members;
    }

    public void forEachMember(Consumer<PlayerReference> forEach) {
        for (PlayerReference reference : this.members) forEach.accept(reference);
    }

    /**
     * Online members go to forEach; members whose entity() is empty go to orElse, which may be
     * null to skip them.
     */
    public void forEachMember(Consumer<ServerPlayer> forEach, Consumer<PlayerReference> orElse) {
        for (PlayerReference reference : this.members) {
            Optional<ServerPlayer> player = reference.entity();
            if (player.isPresent()) forEach.accept(player.get());
            else if (orElse != null) orElse.accept(reference);
        }
    }

    public <T> void send(T message) {
        MessageUtils.send(message, this.members);
    }

    public Optional<Moment> currentMoment() {
        // The completed() guard is needed because the ordinal may equal moments.size(), which get
        // would reject.
        return this.completed() ? Optional.empty() : this.moments.get(this.currentMomentOrdinal());
    }

    public int currentMomentOrdinal() {
        return this.currentMoment.get();
    }

    public Optional<Moment> moment(UUID uuid) {
        if (!this.momentMap.containsKey(uuid)) return Optional.empty();
        return this.momentMap.get(uuid).getB();
    }

    public Optional<Moment> moment(int ordinal) {
        if (ordinal < 0 || ordinal >= this.moments.size()) return Optional.empty();
        return this.moments.get(ordinal);
    }

    /**
     * Returns -1 for a moment whose UUID was never added here.
     */
    public int momentOrdinal(Moment moment) {
        if (!this.momentMap.containsKey(moment.uuid())) return -1;
        return this.momentMap.get(moment.uuid()).getA();
    }

    /**
     * Ends the current moment, advances by one and starts the next. With two moments at ordinal 1:
     * moment 1 ends, the ordinal becomes 2, nothing starts, completed is true, so onComplete and
     * reset run and true is returned; a repeating occasion is rewound to ordinal 0 inside that
     * reset.
     */
    public boolean incrementMoment() {
        this.currentMoment().ifPresent(moment -> {
            moment.onEnd.get().accept(moment);
            moment.updateBossBar(ServerBossEvent::m_7706_);
            this.forEachMember(member -> moment.updateIndividualBossBar(member, ServerBossEvent::m_7706_));
        });
        this.currentMoment.getAndIncrement();
        this.currentMoment().ifPresent(moment -> moment.onStart.get().accept(moment));
        boolean complete = this.completed();
        if (complete) {
            this.onComplete.get().accept(this);
            this.reset();
        }
        return complete;
    }

    /**
     * Out-of-range indices return false with no side effects; jumping to the current ordinal ends
     * and restarts that moment, and unlike incrementMoment this never completes the occasion.
     */
    public boolean gotoMoment(int index) {
        if (index < 0 || index >= this.momentCount()) return false;
        this.currentMoment().ifPresent(moment -> {
            moment.onEnd.get().accept(moment);
            moment.updateBossBar(ServerBossEvent::m_7706_);
            this.forEachMember(member -> moment.updateIndividualBossBar(member, ServerBossEvent::m_7706_));
        });
        this.currentMoment.set(index);
        this.currentMoment().ifPresent(moment -> moment.onStart.get().accept(moment));
        return true;
    }

    /**
     * Forces completion from any point: the running moment, if any, ends, the ordinal is set to
     * momentCount, then onComplete and reset run.
     */
    public void complete() {
        this.currentMoment().ifPresent(moment -> {
            moment.onEnd.get().accept(moment);
            moment.updateBossBar(ServerBossEvent::m_7706_);
            this.forEachMember(member -> moment.updateIndividualBossBar(member, ServerBossEvent::m_7706_));
        });
        this.currentMoment.set(this.momentCount());
        this.onComplete.get().accept(this);
        this.reset();
    }

    /**
     * Only an actual member is processed. The player is unmapped in OccasionManager, an
     * OccasionRecovery entry with moment -1 is saved for OccasionListener to apply at their next
     * login, and they are teleported now as well; if online they are then passed to m_6539_ on the
     * current moment's shared and individual boss bars.
     */
    public boolean removeMember(PlayerReference reference) {
        boolean changed = this.members.remove(reference);
        if (changed) {
            this.memberSet.remove(reference);
            OccasionManager.removePlayer(reference);
            // Read before any callback runs, so the destination is the override or default at
            // removal time.
            LevelPosition recovery = this.recoveryPosition(reference);
            OccasionRecovery.add(reference, -1, recovery);
            recovery.teleport(reference);
            this.onPlayerRemoved.get().accept(reference, this);
            this.onPlayerChanged.get().accept(reference, this);
            this.currentMoment().ifPresent(moment -> {
                moment.onPlayerRemoved.get().accept(reference, moment);
                moment.onPlayerChanged.get().accept(reference, moment);
                reference.entity().ifPresent(entity -> {
                    moment.updateBossBar(bar -> bar.m_6539_(entity));
                    moment.updateIndividualBossBar(reference, bar -> bar.m_6539_(entity));
                });
            });
        }
        return changed;
    }

    /**
     * Repeats removeMember's steps for each member; the copy-on-write iterator walks a snapshot,
     * so removing inside the loop is allowed.
     */
    public void removeAllMembers() {
        for (PlayerReference reference : this.members) {
            this.memberSet.remove(reference);
            OccasionManager.removePlayer(reference);
            LevelPosition recovery = this.recoveryPosition(reference);
            OccasionRecovery.add(reference, -1, recovery);
            recovery.teleport(reference);
            this.onPlayerRemoved.get().accept(reference, this);
            this.onPlayerChanged.get().accept(reference, this);
            this.currentMoment().ifPresent(moment -> {
                moment.onPlayerRemoved.get().accept(reference, moment);
                moment.onPlayerChanged.get().accept(reference, moment);
                reference.entity().ifPresent(entity -> {
                    moment.updateBossBar(bar -> bar.m_6539_(entity));
                    moment.updateIndividualBossBar(reference, bar -> bar.m_6539_(entity));
                });
            });
            this.members.remove(reference);
        }
    }

    public int memberCount() {
        return this.memberSet.size();
    }

    public int momentCount() {
        return this.moments.size();
    }

    /**
     * Does nothing once completed, since there is then no current moment.
     */
    public void teleportToStart(PlayerReference reference) {
        this.currentMoment().map(moment -> moment.startPosition.get()).ifPresent(position -> position.teleport(reference));
    }

    public void teleportAllToStart() {
        this.currentMoment().map(moment -> moment.startPosition.get()).ifPresent(position -> {
            for (PlayerReference reference : this.membersDirect()) position.teleport(reference);
        });
    }

    public LevelPosition recoveryPosition(PlayerReference reference) {
        return this.specificRecoveryPositions.getOrDefault(reference, Optional.empty()).orElse(this.recoveryPosition.get());
    }

    public void setSpecificRecoveryPosition(PlayerReference reference, LevelPosition position) {
        this.specificRecoveryPositions.put(reference, Optional.of(position));
    }

    public void teleportToRecovery(PlayerReference reference) {
        this.recoveryPosition(reference).teleport(reference);
    }

    @Override
    public <E extends Event> void handleEvent(E event) {
        super.handleEvent(event);
        this.currentMoment().ifPresent(moment -> moment.handleEvent(event));
    }

    public void resetTick() {
        this.tick.set(0L);
    }

    public long currentTick() {
        return this.tick.get();
    }

    /**
     * Returns true only for a completed single occasion, which tells OccasionManager.tick to drop
     * it. The counter rises before the moment ticks, so onTick sees 1 on the first tick. A
     * completed repeating occasion is reset and stays registered.
     */
    protected boolean tick() {
        if (!this.completed()) {
            this.tick.incrementAndGet();
            this.currentMoment().ifPresent(Moment::tick);
            this.onTick.get().accept(this.currentTick(), this);
            return false;
        } else if (this.repeats()) {
            this.reset();
            return false;
        } else return true;
    }

    @Override
    public int hashCode() {
        return this.uuid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Occasion)) return false;
        return this.uuid.equals(((Occasion) obj).uuid);
    }

    @Override
    public String toString() {
        return "Occasion(" + this.uuid + ")";
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Wraps a fresh occasion with a random UUID; its constructor installs the default login/logout
     * handlers, so noLoginLogoutHandlers is needed to drop them. The occasion joins
     * OccasionManager only at build.
     */
    public static class Builder {

        protected final Occasion occasion;

        private Builder() {
            this.occasion = new Occasion();
            this.defaultLoginLogoutHandlers();
        }

        public Moment.Builder newMoment() {
            return Moment.builder(this);
        }

        public Builder repeats() {
            this.occasion.repeats.set(true);
            return this;
        }

        public Builder single() {
            this.occasion.repeats.set(false);
            return this;
        }

        public Builder recoveryPosition(LazyLevel level, Position position) {
            return this.recoveryPosition(new LevelPosition(level, position));
        }

        public Builder recoveryPosition(LevelPosition position) {
            this.occasion.recoveryPosition.set(position);
            return this;
        }

        /**
         * Also records the event class with OccasionManager so the buses deliver it; a class
         * already recorded is not attached again.
         */
        public <E extends Event> Builder eventHandler(Class<E> event, EventConsumer<E, Occasion> handler) {
            this.occasion.addEventHandler(event, handler);
            OccasionManager.registerEventHandlers(event);
            return this;
        }

        public <E extends Event> Builder clearEventHandlers(Class<E> event) {
            this.occasion.clearEventHandlers(event);
            return this;
        }

        /**
         * The login handler stores -1 and the logout handler the logout time in milliseconds in
         * the current moment's logouts map, keyed by player; nothing is stored while no moment
         * runs.
         */
        public Builder defaultLoginLogoutHandlers() {
            return this.eventHandler(PlayerEvent.PlayerLoggedInEvent.class, (event, handler) -> handler.currentMoment().ifPresent(moment -> moment.logouts.put(PlayerReference.get(event.getEntity()), -1L))).eventHandler(PlayerEvent.PlayerLoggedOutEvent.class, (event, handler) -> handler.currentMoment().ifPresent(moment -> moment.logouts.put(PlayerReference.get(event.getEntity()), System.currentTimeMillis())));
        }

        public Builder noLoginLogoutHandlers() {
            return this.clearEventHandlers(PlayerEvent.PlayerLoggedInEvent.class).clearEventHandlers(PlayerEvent.PlayerLoggedOutEvent.class);
        }

        public Builder onComplete(Consumer<Occasion> onComplete) {
            this.occasion.onComplete.set(onComplete);
            return this;
        }

        public Builder onTick(BiConsumer<Long, Occasion> onTick) {
            this.occasion.onTick.set(onTick);
            return this;
        }

        public Builder onPlayerAdded(BiConsumer<PlayerReference, Occasion> onPlayerAdded) {
            this.occasion.onPlayerAdded.set(onPlayerAdded);
            return this;
        }

        public Builder onPlayerRemoved(BiConsumer<PlayerReference, Occasion> onPlayerRemoved) {
            this.occasion.onPlayerRemoved.set(onPlayerRemoved);
            return this;
        }

        public Builder onPlayerChanged(BiConsumer<PlayerReference, Occasion> onPlayerChanged) {
            this.occasion.onPlayerChanged.set(onPlayerChanged);
            return this;
        }

        public Occasion build() {
            // Registers the occasion, then init starts moment 0 if moments already exist; moments
            // added after this do not get that onStart from here.
            return OccasionManager.add(this.occasion).init();
        }

    }
}
