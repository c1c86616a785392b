/*
 * Periodic action attached to a button, timed by counting calls to invoke. The first delay calls
 * only use up the delay, and after that the task runs on every tickrate-th call. An integer-keyed
 * value store lets the task keep state between runs. The task receives this object, so it can
 * change its own rate, delay or action, or end itself.
 */
package de.norrerex.atlantis.ui.api;

import com.google.common.collect.Maps;

import de.norrerex.atlantis.util.java.interfaces.TriConsumer;

import java.util.Map;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class ButtonUpdateTask {
    private int tickrate;
    private int delay;
    /**
     * Calls counted since the last run; delay calls do not advance it.
     */
    private int tick = 0;
    private TriConsumer<Button, Long, ButtonUpdateTask> task;
    /**
     * Values are untyped; the getters cast unchecked, so a wrong type only fails where the caller
     * uses the result.
     */
    private final Map<Integer, Object> valueStore = Maps.newHashMap();

    protected ButtonUpdateTask(int tickrate, int delay, TriConsumer<Button, Long, ButtonUpdateTask> task) {
        this.tickrate = tickrate;
        this.delay = delay;
        this.task = task;
    }

    /**
     * Example with delay 2 and tickrate 3: calls 1–2 use up the delay, calls 3–4 count to 1 and 2,
     * and call 5 reaches 3, runs the task and resets the count. A tickrate of 0 or less never runs
     * and does not count. The tick argument is only passed on to the task.
     */
    public void invoke(Button button, long tick) {
        if (this.delay > 0) this.delay--;
        else if (this.tickrate > 0 && ++this.tick >= this.tickrate) {
            this.task.accept(button, tick, this);
            this.tick = 0;
        }
    }

    public void setTickrate(int tickrate) {
        this.tickrate = tickrate;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Adds to whatever delay remains, including one partly used up.
     */
    public void addDelay(int delay) {
        this.delay += delay;
    }

    public void clearDelay() {
        this.delay = 0;
    }

    public void setTask(TriConsumer<Button, Long, ButtonUpdateTask> task) {
        this.task = task;
    }

    /* *
    * Value Store Methods
    */
    public <T> T getOrDefault(int key, T defaultValue) {
        return (T) this.valueStore.getOrDefault(key, defaultValue);
    }

    /**
     * The supplier is called on every lookup, even when the key is present.
     */
    public <T> T getOrDefault(int key, Supplier<T> defaultValue) {
        return (T) this.valueStore.getOrDefault(key, defaultValue.get());
    }

    public void put(int key, Object value) {
        this.valueStore.put(key, value);
    }

    public <T> T remove(int key) {
        return (T) this.valueStore.remove(key);
    }

    /**
     * The supplier is only called when the key is absent.
     */
    public <T> T computeIfAbsent(int key, Supplier<T> ifAbsent) {
        return (T) this.valueStore.computeIfAbsent(key, $ -> ifAbsent.get());
    }

    /**
     * Returns the value before the change: a stored 4 with an increment stores 5 and returns 4.
     */
    public <T> T getAndModify(int key, T defaultValue, UnaryOperator<T> modification) {
        T value = this.getOrDefault(key, defaultValue);
        this.put(key, modification.apply(value));
        return value;
    }

    /**
     * Returns the value after the change, read back from the store.
     */
    public <T> T modifyAndGet(int key, T defaultValue, UnaryOperator<T> modification) {
        this.put(key, modification.apply(this.getOrDefault(key, defaultValue)));
        return this.getOrDefault(key, defaultValue);
    }

    public <T> T getAndModify(int key, Supplier<T> defaultValue, UnaryOperator<T> modification) {
        T value = this.getOrDefault(key, defaultValue);
        this.put(key, modification.apply(value));
        return value;
    }

    public <T> T modifyAndGet(int key, Supplier<T> defaultValue, UnaryOperator<T> modification) {
        this.put(key, modification.apply(this.getOrDefault(key, defaultValue)));
        return this.getOrDefault(key, defaultValue);
    }

    /**
     * The tickrate of -1 stops any further runs even if invoke is called again.
     */
    public void end(Button button) {
        this.setTickrate(-1);
        button.removeUpdateTask(this);
    }
}
