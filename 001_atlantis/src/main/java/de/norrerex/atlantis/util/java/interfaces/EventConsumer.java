/*
 * A callback that takes a Forge event together with a handler of any type.
 */
package de.norrerex.atlantis.util.java.interfaces;

import net.minecraftforge.eventbus.api.Event;

@FunctionalInterface
public interface EventConsumer<E extends Event, H> {

    void consume(E event, H handler);
}
