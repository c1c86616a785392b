/*
 * Wraps a ScheduledThreadPoolExecutor whose threads come from the nested factory, carrying the
 * given name, non-daemon and at normal priority. The overloads fill in default time units, and
 * these differ: schedule and repeatUntilComplete use milliseconds, while scheduleAtFixedRate uses
 * seconds. repeatUntilComplete builds its loop from one-shot schedules.
 */
package de.norrerex.atlantis.util;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AtlantisThreadPool {
    private final ScheduledThreadPoolExecutor pool;

    private AtlantisThreadPool(String modid, int size) {
        pool = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(size, new Factory(modid));
    }

    public static AtlantisThreadPool createNewThreadPool(String name, int size) {
        return new AtlantisThreadPool(name, size);
    }

    public void setSize(int size) {
        pool.setCorePoolSize(size);
    }

    /**
     * The Future from the executor isn't kept, so callers get no handle to cancel or await the
     * task.
     */
    public void submit(Runnable runnable) {
        pool.submit(runnable);
    }

    public void schedule(Runnable runnable, long delay) {
        this.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public void schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
        pool.schedule(runnable, delay, timeUnit);
    }

    public void scheduleAtFixedRate(Runnable runnable, long delay, long period) {
        this.scheduleAtFixedRate(runnable, delay, period, TimeUnit.SECONDS);
    }

    public void scheduleAtFixedRate(Runnable runnable, long delay, long period, TimeUnit timeUnit) {
        pool.scheduleAtFixedRate(runnable, delay, period, timeUnit);
    }

    public void repeatUntilComplete(Callable<Boolean> task, long period) {
        this.repeatUntilComplete(task, period, TimeUnit.MILLISECONDS);
    }

    /**
     * The first run comes after one full period, and the next is scheduled only when a run returns
     * false; with a period of 500 ms it runs at about 500, 1000 and 1500 ms until it returns true.
     * A thrown exception is printed and ends the loop.
     */
    public void repeatUntilComplete(Callable<Boolean> task, long period, TimeUnit timeUnit) {
        this.schedule(() -> {
            try {
                if (!task.call()) {
                    this.repeatUntilComplete(task, period, timeUnit);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, period, timeUnit);
    }

    private static class Factory implements ThreadFactory {
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        Factory(String name) {
            SecurityManager s = System.getSecurityManager();
            this.group = s != null? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = name + " Scheduled Thread Pool";
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names read "<name> Scheduled Thread Pool (worker 1)", numbered from 1 per factory,
            // and a stack size of 0 lets the JVM choose. Non-daemon threads keep the JVM running
            // while they live.
            Thread t = new Thread(group, r, namePrefix + " (worker " + threadNumber.getAndIncrement() + ")", 0);
            if (t.isDaemon()) t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
