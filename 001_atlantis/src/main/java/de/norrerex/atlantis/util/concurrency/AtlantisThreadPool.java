/*
 * Wraps a ScheduledThreadPoolExecutor whose threads come from the nested Factory, and adds
 * immediate, delayed, fixed-rate and repeat-until-true scheduling on top of it. Each scheduling
 * call passes its task through a wrapper that, while catchErrors is set, logs and swallows
 * exceptions instead of letting them reach the returned future. Each pool is made through
 * createNewThreadPool and kept in a shared static set, so shutdownAll can stop the pools marked
 * with keepAlive(false).
 */
package de.norrerex.atlantis.util.concurrency;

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

public class AtlantisThreadPool
{
    /**
     * Each pool is added here by createNewThreadPool, and entries are never removed, even after
     * shutdown.
     */
    private static final Set<AtlantisThreadPool> ALL_POOLS = Sets.newHashSet();

    private final ScheduledThreadPoolExecutor pool;
    /**
     * Defaults to true, so shutdownAll leaves a pool running unless keepAlive(false) was called.
     */
    private boolean keepAlive = true;
    /**
     * Read when a task is submitted, not when it runs, so changing it affects only tasks scheduled
     * afterwards.
     */
    private boolean catchErrors = true;

    private AtlantisThreadPool(String modid, int size, boolean daemon)
    {
        // The size becomes the core thread count; the cast exposes the concrete executor so
        // setSize and getPool can use it.
        pool = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(size, new Factory(modid, daemon));
    }

    /**
     * Creates a new thread pool. Threads will be visibly named "name Scheduled Thread Pool (worker n)"
     *
     * @param name Name of the pool
     * @param size Size of the pool
     */
    public static AtlantisThreadPool createNewThreadPool(String name, int size, boolean daemon)
    {
        var pool = new AtlantisThreadPool(name, size, daemon);

        ALL_POOLS.add(pool);
        return pool;
    }

    public static void shutdownAll()
    {
        for (var pool : ALL_POOLS)
        {
            // After shutdown, any further submit or schedule on that pool throws
            // RejectedExecutionException.
            if (!pool.keepAlive) pool.pool.shutdown();
        }
    }

    public AtlantisThreadPool keepAlive(boolean keepAlive)
    {
        this.keepAlive = keepAlive;
        return this;
    }

    public AtlantisThreadPool setSize(int size)
    {
        // Changes the core thread count of the running executor, which for a scheduled pool is the
        // number of threads that run tasks.
        pool.setCorePoolSize(size);
        return this;
    }

    public AtlantisThreadPool shouldCatchErrors(boolean catchErrors)
    {
        this.catchErrors = catchErrors;
        return this;
    }

    private Runnable encapsulateRunnable(Runnable runnable)
    {
        // Catches Exception only, so an Error still escapes the wrapper and ends up in the task's
        // future.
        if (catchErrors) return () ->
        {
            try
            {
                runnable.run();
            } catch (Exception e)
            {
                AtlantisLogger.error("An internal error has occurred in Atlantis! Please inform your server administrator of this!");
                e.printStackTrace();
            }
        };
        return runnable;
    }

    /**
     * When catching, a failed call is logged and yields fallback instead of throwing, so its
     * future completes normally with that value.
     */
    private <T> Callable<T> encapsulateCallable(Callable<T> callable, T fallback)
    {
        if (catchErrors) return () ->
        {
            try
            {
                return callable.call();
            } catch (Exception e)
            {
                AtlantisLogger.error("An internal error has occurred in Atlantis! Please inform your server administrator of this!");
                e.printStackTrace();
            }
            return fallback;
        };
        return callable;
    }

    /**
     * Submit a task to be executed as soon as possible
     */
    public ScheduledFuture<?> submit(Runnable runnable)
    {
        // ScheduledThreadPoolExecutor.submit schedules the task with zero delay and returns a
        // ScheduledFuture, which is why this cast holds.
        return (ScheduledFuture<?>) pool.submit(encapsulateRunnable(runnable));
    }

    /**
     * Schedules a task to be executed after {@code ms} milliseconds
     */
    public ScheduledFuture<?> schedule(Runnable runnable, long ms)
    {
        return schedule(runnable, ms, TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture<?> schedule(Runnable runnable, long time, TimeUnit timeUnit)
    {
        return pool.schedule(encapsulateRunnable(runnable), time, timeUnit);
    }

    public ScheduledFuture<?> scheduleAtFixedRate(Runnable runnable, long initialDelay, long period)
    {
        // Unlike schedule(Runnable, long), which uses milliseconds, this shorthand takes its times
        // in seconds.
        return scheduleAtFixedRate(runnable, initialDelay, period, TimeUnit.SECONDS);
    }

    public ScheduledFuture<?> scheduleAtFixedRate(Runnable runnable, long initialDelay, long period, TimeUnit timeUnit)
    {
        // If an exception escapes a fixed-rate run, the executor suppresses all later runs; with
        // catchErrors set the wrapper swallows it, so the repetition continues.
        return pool.scheduleAtFixedRate(encapsulateRunnable(runnable), initialDelay, period, timeUnit);
    }

    /**
     * Repeats a callable until the callable returns {@code true}
     */
    public ScheduledFuture<?> repeatUntilComplete(Callable<Boolean> task, long repeat)
    {
        return repeatUntilComplete(task, repeat, TimeUnit.MILLISECONDS);
    }

    public ScheduledThreadPoolExecutor getPool()
    {
        return pool;
    }

    /**
     * Repeats a callable until the callable returns {@code true}
     */
    public ScheduledFuture<?> repeatUntilComplete(Callable<Boolean> task, long repeat, TimeUnit timeUnit)
    {
        // Each attempt schedules the next one only after task returns false, so runs never overlap
        // and are spaced by repeat, and the returned future belongs to the first attempt alone. An
        // exception from task is printed and ends the repetition. With repeat 500 ms, a task
        // returning false twice and then true runs at about 500, 1000 and 1500 ms.
        return schedule(() ->
        {
            try
            {
                if (!task.call()) repeatUntilComplete(task, repeat, timeUnit);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }, repeat, timeUnit);
    }

    private static class Factory implements ThreadFactory
    {
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final boolean daemon;

        Factory(String name, boolean daemon)
        {
            // Threads join the thread group of whichever thread constructs the pool.
            this.group = Thread.currentThread().getThreadGroup();
            this.namePrefix = name + " Scheduled Thread Pool";
            this.daemon = daemon;
        }

        @Override
        public Thread newThread(Runnable r)
        {
            // Numbers start at 1 and grow per created thread, giving names like "io Scheduled
            // Thread Pool (worker 1)"; a stack size of 0 leaves the size to the JVM.
            Thread t = new Thread(group, r, namePrefix + " (worker " + threadNumber.getAndIncrement() + ")", 0);

            t.setDaemon(daemon);
            t.setUncaughtExceptionHandler((thread, throwable) ->
            {
                AtlantisLogger.error("An internal error has occurred in Atlantis! Please inform your server administrator of this!");
                throwable.printStackTrace();
            });

            // A new thread inherits the creating thread's priority, so it is reset to normal here.
            if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
