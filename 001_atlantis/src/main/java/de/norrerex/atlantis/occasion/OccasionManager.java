/*
 * Static registry that ties live occasions to the event system. register creates the listener and
 * adds the buses, and registerEventHandlers attaches each event class once to every known bus so
 * that handleEvent passes it to every occasion. Builder.build fills OCCASIONS and UUID_MAP through
 * add, PLAYER_MAP maps each member to its occasion, and tick drops occasions that report
 * themselves done. Buses must be added before an event class is recorded, since registerEventBus
 * does not attach classes already recorded.
 */
package de.norrerex.atlantis.occasion;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.pixelmon.AtlantisPixelmon;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.java.ExceptionUtils;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class OccasionManager {

    private static final AtomicReference<OccasionListener> LISTENER = new AtomicReference<>();
    /**
     * Records each event class, whatever its priority, so that each class is attached to the buses
     * only once.
     */
    private static final Set<Class<? extends Event>> REGISTERED_HANDLERS = Sets.newHashSet();
    private static final Set<IEventBus> EVENT_BUSES = Sets.newHashSet();
    private static final Set<Occasion> OCCASIONS = Sets.newConcurrentHashSet();
    private static final Map<UUID, Optional<Occasion>> UUID_MAP = Maps.newConcurrentMap();
    private static final Map<PlayerReference, Optional<Occasion>> PLAYER_MAP = Maps.newConcurrentMap();

    private OccasionManager() { ExceptionUtils.throwCannotInstantiateClassException(); }

    public static void register() {
        LISTENER.set(new OccasionListener());
        // Recorded before any bus is added, so these two are never attached: OccasionListener
        // hands them on, and a class already recorded is never attached again.
        registerEventHandlers(EventPriority.LOWEST, PlayerEvent.PlayerLoggedInEvent.class, PlayerEvent.PlayerLoggedOutEvent.class);
        registerEventBus(MinecraftForge.EVENT_BUS);
        AtlantisPixelmon.registerEventBus();
    }

    public static void registerEventBus(IEventBus bus) {
        EVENT_BUSES.add(bus);
    }

    @SafeVarargs
    public static void registerEventHandlers(Class<? extends Event>... events) {
        // Uses the default priority from Settings.
        registerEventHandlers(Settings.getSettings().getOccasionsDefaultEventHandlerPriority(), events);
    }

    @SafeVarargs
    public static void registerEventHandlers(EventPriority priority, Class<? extends Event>... events) {
        for (Class<? extends Event> event : events) {
            // Set.add returns false for a class already registered at any priority, which skips
            // attaching it a second time.
            if (REGISTERED_HANDLERS.add(event))
            {
                // The false argument means cancelled events are not delivered to handleEvent.
                for (IEventBus bus : EVENT_BUSES) bus.addListener(priority, false, event, OccasionManager::handleEvent);
            }
        }
    }

    public static void handleEvent(Event event) {
        for (Occasion occasion : OCCASIONS) occasion.handleEvent(event);
    }

    protected static Occasion add(Occasion occasion) {
        OCCASIONS.add(occasion);
        UUID_MAP.put(occasion.uuid(), Optional.of(occasion));
        return occasion;
    }

    /**
     * Drops the occasion and its members' player mappings, but leaves the members inside the
     * occasion and runs no callbacks.
     */
    protected static void remove(Occasion occasion) {
        OCCASIONS.remove(occasion);
        UUID_MAP.remove(occasion.uuid());
        for (PlayerReference reference : occasion.membersDirect()) {
            removePlayer(reference);
        }
    }

    public static Optional<Occasion> getFor(UUID uuid) {
        return UUID_MAP.getOrDefault(uuid, Optional.empty());
    }

    public static Optional<Occasion> getFor(PlayerReference reference) {
        return PLAYER_MAP.getOrDefault(reference, Optional.empty());
    }

    public static boolean isIn(PlayerReference reference) {
        // True only when the player is mapped and that occasion has not completed.
        return getFor(reference).map(Occasion::active).orElse(false);
    }

    protected static void addPlayer(PlayerReference reference, Occasion occasion) {
        // put replaces any earlier entry, so this map links a player to at most one occasion.
        PLAYER_MAP.put(reference, Optional.of(occasion));
    }

    protected static void removePlayer(PlayerReference reference) {
        PLAYER_MAP.remove(reference);
    }

    protected static void tick() {
        // Each occasion ticks once; one returning true leaves OCCASIONS and UUID_MAP, and any
        // members it still holds lose their mapping.
        OCCASIONS.removeIf(occasion -> {
            if (occasion.tick()) {
                UUID_MAP.remove(occasion.uuid());
                for (PlayerReference reference : occasion.membersDirect()) {
                    removePlayer(reference);
                }
                return true;
            }
            return false;
        });
    }
}
