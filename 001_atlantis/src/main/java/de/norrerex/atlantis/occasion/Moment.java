/*
 * Models one stage of an Occasion: a tick counter with a duration limit, a logout timeout for
 * members, a shared boss bar and per-player ones, and replaceable callbacks. Moments are made
 * through the nested Builder, which Occasion.Builder obtains via builder, configures, and inserts
 * into the occasion's moment list on build. Each tick call advances the counter, removes members
 * whose recorded logout is older than the timeout, and then runs the onTick callback. As an
 * EventHandler, it accepts only players who are members of its occasion.
 */
package de.norrerex.atlantis.occasion;

import com.google.common.collect.Maps;

import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.java.EventHandler;
import de.norrerex.atlantis.util.java.interfaces.EventConsumer;
import de.norrerex.atlantis.util.level.LazyLevel;
import de.norrerex.atlantis.util.level.LevelPosition;
import de.norrerex.atlantis.util.level.Position;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class Moment extends EventHandler<Moment> {
    /**
     * Shared placeholder moment bound to Occasion.VOID.
     */
    public static final Moment VOID = new Moment(Occasion.VOID);

    protected final Occasion occasion;
    protected final UUID uuid;
    protected final AtomicLong tick;
    /**
     * Counted in ticks, since exceededDuration compares it with the tick counter; the default is
     * 100.
     */
    protected final AtomicLong duration;
    /**
     * Measured in milliseconds, since tick subtracts it from System.currentTimeMillis; the default
     * of 0 removes a logged-out member on the next tick.
     */
    protected final AtomicLong timeout;
    /**
     * Logout time in milliseconds for each member; -1 or no entry means no logout is pending.
     */
    protected final Map<PlayerReference, Long> logouts;
    protected final AtomicReference<LevelPosition> startPosition;
    /**
     * Shared boss bar, created lazily by updateBossBar and dropped by reset.
     */
    protected final AtomicReference<ServerBossEvent> header;
    protected final Map<PlayerReference, ServerBossEvent> individualHeaders;
    /**
     * Every callback starts as a no-op so it can be invoked without a null check.
     */
    protected final AtomicReference<Consumer<Moment>> onStart;
    protected final AtomicReference<Consumer<Moment>> onEnd;
    protected final AtomicReference<BiConsumer<Long, Moment>> onTick;
    protected final AtomicReference<BiConsumer<PlayerReference, Moment>> onPlayerAdded;
    protected final AtomicReference<BiConsumer<PlayerReference, Moment>> onPlayerRemoved;
    protected final AtomicReference<BiConsumer<PlayerReference, Moment>> onPlayerChanged;

    private Moment(Occasion occasion) {
        this.occasion = occasion;
        this.uuid = UUID.randomUUID();
        this.tick = new AtomicLong(0);
        this.duration = new AtomicLong(100);
        this.timeout = new AtomicLong(0);
        this.logouts = Maps.newHashMap();
        this.startPosition = new AtomicReference<>();
        this.header = new AtomicReference<>();
        this.individualHeaders = Maps.newHashMap();
        this.onStart = new AtomicReference<>(moment -> {});
        this.onEnd = new AtomicReference<>(moment -> {});
        this.onTick = new AtomicReference<>((tick, moment) -> {});
        this.onPlayerAdded = new AtomicReference<>((player, moment) -> {});
        this.onPlayerRemoved = new AtomicReference<>((player, moment) -> {});
        this.onPlayerChanged = new AtomicReference<>((player, moment) -> {});
    }

    public static Moment create(Occasion occasion) {
        return new Moment(occasion);
    }

    public Occasion occasion() {
        return this.occasion;
    }

    @Override
    public boolean playerValid(Player player) {
        return this.occasion().isMember(player);
    }

    public UUID uuid() {
        return this.uuid;
    }

    public int ordinal() {
        // Position of this moment within its occasion, as reported by the occasion.
        return this.occasion().momentOrdinal(this);
    }

    public long duration() {
        return this.duration.get();
    }

    public void reset() {
        this.resetTick();
        this.logouts.clear();
        ServerBossEvent header = this.header.get();
        // m_7706_ runs on the old bar before it is dropped, so the next updateBossBar builds a
        // fresh one.
        if (header != null) header.m_7706_();
        this.header.set(null);
    }

    public void updateBossBar(Consumer<ServerBossEvent> consumer) {
        // A new bar gets an empty title, a white colour and a progress overlay; m_6543_ runs only
        // for members whose entity is present when the bar is created.
        if (this.header.get() == null) {
            this.header.set(new ServerBossEvent(Component.m_237119_(), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.PROGRESS));
            this.occasion().forEachMember(player -> player.entity().ifPresent(entity -> this.header.get().m_6543_(entity)));
        }
        consumer.accept(this.header.get());
    }

    public void updateIndividualBossBar(PlayerReference reference, Consumer<ServerBossEvent> consumer) {
        // One bar per player, built on first use and reused afterwards; if the player's entity is
        // absent at that point, m_6543_ is not called for it.
        consumer.accept(this.individualHeaders.computeIfAbsent(reference, k -> {
            ServerBossEvent bar = new ServerBossEvent(Component.m_237119_(), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.PROGRESS);
            reference.entity().ifPresent(bar::m_6543_);
            return bar;
        }));
    }

    public void resetTick() {
        this.tick.set(0);
    }

    public long currentTick() {
        return this.tick.get();
    }

    public boolean exceededDuration() {
        // The check is inclusive: with a duration of 100 this turns true once tick has run 100
        // times since the last reset, and a duration of 0 is exceeded at once.
        return this.currentTick() >= this.duration();
    }

    protected void tick() {
        // The counter is incremented before onTick, so the first call after a reset passes 1.
        this.tick.incrementAndGet();
        // Example: a timeout of 30000 at a current time of 1000000 gives a cutoff of 970000; a
        // logout at 960000 is removed, while one at 980000 is kept.
        long cutoff = System.currentTimeMillis() - this.timeout.get();
        for (PlayerReference reference: this.occasion().membersDirect()) {
            long logout = this.logouts.getOrDefault(reference, -1L);
            // logout > 0 skips the -1 marker; after removal the entry is set back to -1 rather
            // than deleted.
            if (logout > 0 && logout < cutoff) {
                this.occasion().removeMember(reference);
                this.logouts.put(reference, -1L);
            }
        }
        this.onTick.get().accept(this.currentTick(), this);
    }

    protected static Builder builder(Occasion.Builder occasion) {
        return new Builder(occasion);
    }

    /**
     * Fluent builder whose setters write straight into the moment under construction and return
     * the builder.
     */
    public static class Builder {
        private final Occasion.Builder parent;
        private final Moment moment;

        /**
         * The moment is bound to the occasion the parent is building.
         */
        private Builder(Occasion.Builder parent) {
            this.parent = parent;
            this.moment = Moment.create(this.parent.occasion);
        }

        public Builder duration(long duration) {
            this.moment.duration.set(duration);
            return this;
        }

        public Builder timeout(long timeout) {
            this.moment.timeout.set(timeout);
            return this;
        }

        public Builder startPosition(LazyLevel level, Position position) {
            return this.startPosition(new LevelPosition(level, position));
        }

        public Builder startPosition(LevelPosition position) {
            this.moment.startPosition.set(position);
            return this;
        }

        public <E extends Event> Builder eventHandler(Class<E> event, EventConsumer<E, Moment> handler) {
            this.moment.addEventHandler(event, handler);
            // The handler is registered on this moment alone, while the OccasionManager call
            // covers the whole event class.
            OccasionManager.registerEventHandlers(event);
            return this;
        }

        public Builder onStart(Consumer<Moment> onStart) {
            this.moment.onStart.set(onStart);
            return this;
        }

        public Builder onEnd(Consumer<Moment> onEnd) {
            this.moment.onEnd.set(onEnd);
            return this;
        }

        public Builder onTick(BiConsumer<Long, Moment> onTick) {
            this.moment.onTick.set(onTick);
            return this;
        }

        public Builder onPlayerAdded(BiConsumer<PlayerReference, Moment> onPlayerAdded) {
            this.moment.onPlayerAdded.set(onPlayerAdded);
            return this;
        }

        public Builder onPlayerRemoved(BiConsumer<PlayerReference, Moment> onPlayerRemoved) {
            this.moment.onPlayerRemoved.set(onPlayerRemoved);
            return this;
        }

        public Builder onPlayerChanged(BiConsumer<PlayerReference, Moment> onPlayerChanged) {
            this.moment.onPlayerChanged.set(onPlayerChanged);
            return this;
        }

        public Occasion.Builder build() {
            // Appends after the occasion's existing moments by using its current count as the
            // index.
            return this.build(this.moment.occasion().momentCount());
        }

        public Occasion.Builder build(int index) {
            // Inserts at the given index and returns the parent so that occasion building can
            // continue.
            this.moment.occasion().addMoment(index, this.moment);
            return this.parent;
        }
    }
}
