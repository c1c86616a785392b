/*
 * Wraps ScheduledThreadPoolExecutor instances made by a static factory that records each pool in a
 * shared set for shutdownAll. Fluent setters adjust size, the keepAlive flag and whether tasks are
 * wrapped to log and swallow exceptions. Each submit and schedule method wraps its task according
 * to catchErrors at call time and passes it to the executor; repeatUntilComplete chains single
 * schedules. Worker threads come from the nested Factory.
 */
package de.norrerex.atlantis.util;

import com.google.common.collect.Sets;

import de.norrerex.atlantis.AtlantisLogger;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class for scheduling tasks and supporting fixed-rate executions.
 *
 */
public class AtlantisThreadPool {
    /**
     * Filled by createNewThreadPool; nothing here removes entries.
     */
    private static final Set<AtlantisThreadPool> ALL_POOLS = Sets.newHashSet();

    private final ScheduledThreadPoolExecutor pool;
    /**
     * Defaults to true, which makes shutdownAll skip this pool; only keepAlive(false) lets it be
     * shut down there.
     */
    private boolean keepAlive = true;
    /**
     * Read when a task is submitted, so changing it affects only tasks submitted afterwards.
     */
    private boolean catchErrors = true;

    private AtlantisThreadPool(final String modid, final int size, boolean daemon) {
        pool = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(size, new Factory(modid, daemon));
    }

    public static AtlantisThreadPool createNewThreadPool(final String name, final int size, boolean daemon) {
        AtlantisThreadPool pool = new AtlantisThreadPool(name, size, daemon);
        ALL_POOLS.add(pool);
        return pool;
    }

    public static void shutdownAll() {
        ALL_POOLS.forEach(pool -> {
            if (!pool.keepAlive) pool.pool.shutdown();
        });
    }

    public AtlantisThreadPool keepAlive(final boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public AtlantisThreadPool setSize(final int size) {
        pool.setCorePoolSize(size);
        return this;
    }

    public AtlantisThreadPool shouldCatchErrors(final boolean catchErrors) {
        this.catchErrors = catchErrors;
        return this;
    }

    private Runnable encapsulateRunnable(final Runnable runnable) {
        // Catches Exception but not Error; since the wrapper swallows it, a fixed-rate task keeps
        // running after a failed execution.
        if(catchErrors) return () -> {
            try {
                runnable.run();
            } catch(Exception e) {
                AtlantisLogger.error("An internal error has occurred in Atlantis! Please inform your server administrator of this!");
                e.printStackTrace();
            }
        };
        return runnable;
    }

    /**
     * On an exception the wrapper logs it and returns fallback, which the future then yields as
     * its result.
     */
    private <T> Callable<T> encapsulateCallable(final Callable<T> callable, final T fallback) {
        if(catchErrors) return () -> {
            try {
                return callable.call();
            } catch(Exception e) {
                AtlantisLogger.error("An internal error has occurred in Atlantis! Please inform your server administrator of this!");
                e.printStackTrace();
            }
            return fallback;
        };
        return callable;
    }

    /**
     * Submits the action to the thread pool.
     */
    public ScheduledFuture<?> submit(final Runnable runnable) {
        return (ScheduledFuture<?>) pool.submit(encapsulateRunnable(runnable));
    }

    /**
     * Schedules the action to occur after a time delay.
     */
    public ScheduledFuture<?> schedule(final Runnable runnable, final long delay) {
        // Delay defaults to milliseconds, unlike scheduleAtFixedRate, whose short form uses
        // seconds.
        return schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedules the action to occur after a time delay.
     */
    public ScheduledFuture<?> schedule(final Runnable runnable, final long delay, final TimeUnit timeUnit) {
        return pool.schedule(encapsulateRunnable(runnable), delay, timeUnit);
    }

    /**
     * Executes the action periodically.
     */
    public ScheduledFuture<?> scheduleAtFixedRate(final Runnable runnable, final long delay, final long period) {
        // Delay and period are in seconds: delay 5, period 60 runs after 5 s, then every 60 s.
        return scheduleAtFixedRate(runnable, delay, period, TimeUnit.SECONDS);
    }

    /**
     * Executes the action periodically.
     */
    public ScheduledFuture<?> scheduleAtFixedRate(final Runnable runnable, final long delay, final long period, final TimeUnit timeUnit) {
        return pool.scheduleAtFixedRate(encapsulateRunnable(runnable), delay, period, timeUnit);
    }

    public ScheduledFuture<?> repeatUntilComplete(final Callable<Boolean> task, final long period) {
        return repeatUntilComplete(task, period, TimeUnit.MILLISECONDS);
    }

    public ScheduledThreadPoolExecutor getPool() {
        return pool;
    }

    /**
     * Runs task after period and, each time it returns false, schedules it again one period later,
     * until it returns true or throws, which prints the exception and ends the chain. With results
     * false, false, true and period 100 ms, runs start about 100, 200 and 300 ms in, plus run
     * times. The returned future covers only the first run.
     */
    public ScheduledFuture<?> repeatUntilComplete(final Callable<Boolean> task, final long period, final TimeUnit timeUnit) {
        return schedule(() -> {
            try {
                if(!task.call()) repeatUntilComplete(task, period, timeUnit);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }, period, timeUnit);
    }

    /**
     * Factory for the threads of the pool.
     */
    private static class Factory implements ThreadFactory {
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final boolean daemon;

        Factory(final String name, final boolean daemon) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = name + " Scheduled Thread Pool";
            this.daemon = daemon;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names count up from 1 per pool, e.g. "atlantis Scheduled Thread Pool (worker 1)"; a
            // stack size of 0 leaves the choice to the JVM.
            Thread t = new Thread(group, r, namePrefix + " (worker " + threadNumber.getAndIncrement() + ")", 0);
            t.setDaemon(daemon);
            // Only exceptions escaping the thread reach this handler; those thrown inside
            // submitted or scheduled tasks are kept in their futures.
            t.setUncaughtExceptionHandler((thread, throwable) -> {
                AtlantisLogger.error("An internal error has occurred in Atlantis! Please inform your server administrator of this!");
                throwable.printStackTrace();
            });

            // A new thread inherits its creator's priority, so it is reset to normal.
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
