// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

/** A mod-bus lifecycle event whose enqueued work the loader runs on its thread after the listeners. */
public abstract class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();
    private final List<CompletableFuture<Void>> futures = new ArrayList<>();

    public synchronized CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(runnable);
        futures.add(future);
        return future;
    }

    /** Run by the stand-in server's loader once every listener of the event has run. */
    public void runEnqueuedWork() {
        List<Runnable> tasks;
        List<CompletableFuture<Void>> done;
        synchronized (this) {
            tasks = new ArrayList<>(work);
            done = new ArrayList<>(futures);
            work.clear();
            futures.clear();
        }
        for (int i = 0; i < tasks.size(); i++) {
            try {
                tasks.get(i).run();
                done.get(i).complete(null);
            } catch (RuntimeException e) {
                done.get(i).completeExceptionally(e);
                throw e;
            }
        }
    }
}
