/*
 * Gathers buttons into a concurrent set and hands each one to a callback as soon as it is added.
 * Direct adds run on the caller's thread. collectLater instead submits the supplier to a
 * two-thread pool shared by every collector, and each such task first waits on a semaphore that
 * starts with no permits. Nothing deferred can therefore run until unlock releases a permit, after
 * which the tasks pass that permit along and run one at a time. gather waits for all deferred
 * tasks and then returns a copy of the set.
 */
package de.norrerex.atlantis.ui.api;

import com.google.common.collect.Sets;

import de.norrerex.atlantis.util.concurrency.AtlantisThreadPool;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class ButtonCollector {

    /**
     * One pool shared by every collector instance.
     */
    private static final AtlantisThreadPool THREAD_POOL = AtlantisThreadPool.createNewThreadPool("Atlantis-ButtonCollector", 2, true);
    private final Set<Button> buttons;
    private final Consumer<Button> callback;
    /**
     * A plain hash set written by collectLater and read by gather.
     */
    private final Set<ScheduledFuture<?>> futures;
    /**
     * Starts with zero permits, so deferred tasks block until unlock.
     */
    private final Semaphore semaphore = new Semaphore(0);
    private boolean unlocked = false;

    private ButtonCollector(Consumer<Button> callback) {
        this.buttons = Sets.newConcurrentHashSet();
        this.callback = callback;
        this.futures = Sets.newHashSet();
    }

    public static ButtonCollector of(Consumer<Button> callback) {
        return new ButtonCollector(callback);
    }

    public void add(Button button) {
        collect(button);
    }

    public void addAll(Collection<Button> buttons) {
        collect(buttons);
    }

    public void addAll(Button ... buttons) {
        collect(buttons);
    }

    /**
     * Each consumer fills a fresh builder; the button is built and collected only after the
     * consumer returns.
     */
    @SafeVarargs
    public final void build(Consumer<Button.Builder> ... builders) {
        for (Consumer<Button.Builder> consumer : builders) {
            Button.Builder builder = Button.builder();
            consumer.accept(builder);
            collect(builder);
        }
    }

    /**
     * The set drops a button already present, but the callback still runs for it again.
     */
    public void collect(Button button) {
        this.buttons.add(button);
        this.invokeCallback(button);
    }

    public void collect(Collection<Button> buttons) {
        for (Button button : buttons) {
            this.buttons.add(button);
            this.invokeCallback(button);
        }
    }

    public void collect(Button ... buttons) {
        for (Button button : buttons) {
            this.buttons.add(button);
            this.invokeCallback(button);
        }
    }

    public void collect(Button.Builder builder) {
        this.collect(builder.build());
    }

    public void collect(Button.Builder ... builders) {
        for (Button.Builder builder : builders) this.collect(builder);
    }

    /**
     * The supplier and the callback run on a pool thread. The permit is released in finally so
     * that a throwing supplier does not stall later tasks; its exception only appears from
     * future.get in gather, where it is ignored.
     */
    public void collectLater(Supplier<Button> supplier) {
        this.futures.add(THREAD_POOL.submit(() -> {
            this.semaphore.acquireUninterruptibly();
            try {
                this.collect(supplier.get());
            } finally {
                this.semaphore.release();
            }
        }));
    }

    private void invokeCallback(Button button) {
        this.callback.accept(button);
    }

    /**
     * Each call adds one permit; with a single permit, deferred tasks run one after another.
     */
    public void unlock() {
        this.semaphore.release();
        this.unlocked = true;
    }

    public boolean isUnlocked() {
        return this.unlocked;
    }

    /**
     * Returns a copy, so later additions do not show up in it.
     */
    public Set<Button> gatherNow() {
        return Sets.newHashSet(buttons);
    }

    /**
     * Blocks until every deferred task finishes, which cannot happen before unlock; interrupted or
     * failed tasks are skipped.
     */
    public Set<Button> gather() {
        for (ScheduledFuture<?> future : this.futures) {
            try {
                future.get();
            } catch (InterruptedException | ExecutionException ignored) { }
        }
        return this.gatherNow();
    }
}
