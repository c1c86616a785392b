/*
 * Keeps Battle definitions in a concurrent map keyed by random UUIDs. Every battle start event is
 * forwarded to each registered Battle, and every battle end event is offered to each one. A Battle
 * that recognises its participants in the ending battle reports its key and is removed after all
 * have seen the event, so each definition handles at most one ending.
 */
package de.norrerex.atlantis.pixelmon.battle;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import de.norrerex.atlantis.util.java.ExceptionUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

public class AtlantisBattles {
    private static final Map<UUID, Battle<?, ?>> BATTLES = Maps.newConcurrentMap();

    private AtlantisBattles() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    public static <A extends BattleParticipant, B extends BattleParticipant> Battle<A, B> register(Class<A> aType, Class<B> bType, Predicate<A> aTest, Predicate<B> bTest) {
        return register(aType, bType, aTest, bTest, null);
    }

    /**
     * The key is random and otherwise unknown to the caller; pass keyReference to receive it for
     * later get or deregister calls.
     */
    public static <A extends BattleParticipant, B extends BattleParticipant> Battle<A, B> register(Class<A> aType, Class<B> bType, Predicate<A> aTest, Predicate<B> bTest, AtomicReference<UUID> keyReference) {
        UUID key = UUID.randomUUID();
        Battle<A, B> battle = new Battle<>(aType, bType, aTest, bTest);
        BATTLES.put(key, battle);
        if (keyReference != null) {
            keyReference.set(key);
        }

        return battle;
    }

    public static boolean deregister(UUID uuid) {
        return BATTLES.remove(uuid) != null;
    }

    /**
     * The cast is unchecked: the type arguments are whatever the caller asks for, so asking with
     * types other than those registered fails only later, when the battle is used.
     */
    @SuppressWarnings("unchecked")
    public static <A extends BattleParticipant, B extends BattleParticipant> Optional<Battle<A, B>> get(UUID uuid) {
        return Optional.ofNullable((Battle<A, B>) BATTLES.getOrDefault(uuid, null));
    }

    public static void onBattleStart(BattleStartedEvent.Post event) {
        for (Battle<?, ?> battle : BATTLES.values()) {
            battle.forwardBattleStartEvent(event);
        }
    }

    public static void onBattleEnd(BattleEndEvent event) {
        List<UUID> toDeregister = Lists.newArrayList();

        for (Map.Entry<UUID, Battle<?, ?>> battle : BATTLES.entrySet()) {
            battle.getValue().onBattleEnd(event, battle.getKey(), toDeregister);
        }

        // Removal waits until every Battle has seen the event; each matching Battle appends its
        // key to the list instead.
        for (UUID uuid : toDeregister) {
            deregister(uuid);
        }
    }
}
