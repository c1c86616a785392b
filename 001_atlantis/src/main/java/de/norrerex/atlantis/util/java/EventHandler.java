package de.norrerex.atlantis.util.java;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.norrerex.atlantis.util.java.interfaces.EventConsumer;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/**
 * H is the concrete handler type, so listeners receive it without a cast.
 */
public abstract class EventHandler<H extends EventHandler<H>> {

    private final Map<Class<? extends Event>, Optional<List<EventConsumer<? extends Event, H>>>> listeners = Maps.newHashMap();
    private final Map<Class<? extends Event>, Optional<Method>> playerGetters = Maps.newHashMap();

    /**
     * Also records whether the event class has a public getEntity or, failing that, getPlayer that
     * returns a Player (including inherited ones); a later registration overwrites that record.
     */
    public <E extends Event> void addEventHandler(Class<E> event, EventConsumer<E, H> listener) {
        this.listeners.computeIfAbsent(event, key -> Optional.of(Lists.newArrayList())).get().add(listener);
        this.playerGetters.put(event, Optional.empty());
        // getEntity comes last, so it wins where both return a Player.
        for (String name : new String[] {"getPlayer", "getEntity"}) {
            try{
                Method getter = event.getMethod(name);
                if (Player.class.isAssignableFrom(getter.getReturnType())) this.playerGetters.put(event, Optional.of(getter));
            }
            catch (NoSuchMethodException ignored){
            }
        }
    }

    /**
     * Leaves the player getter record in place; only the listener list is emptied.
     */
    public <E extends Event> void clearEventHandlers(Class<E> event) {
        this.listeners.computeIfAbsent(event, key -> Optional.of(Lists.newArrayList())).get().clear();
    }

    /**
     * Listeners are looked up by the event's exact runtime class, so a listener for a superclass
     * does not fire.
     */
    public<E extends Event> void handleEvent(E event) {
        Class<?> type = event.getClass();
        // If the player getter exists and playerValid rejects its result, no listener runs; events
        // without it always dispatch.
        if(this.playerGetters.getOrDefault(type, Optional.empty())
                .map(method -> this.playerValid((Player)ReflectionUtils.invokeSafely(method, event)))
                .orElse(true)) this.listeners.getOrDefault(type, Optional.empty())
                .ifPresent(list -> {
                    // Raw cast is needed because the list holds wildcard-typed consumers.
                    for(EventConsumer<? extends Event, H> consumer : list) ((EventConsumer)consumer).consume(event, this);
                });
    }

    public boolean playerValid(Player player) { return true; }
}
