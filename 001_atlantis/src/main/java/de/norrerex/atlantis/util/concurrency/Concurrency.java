package de.norrerex.atlantis.util.concurrency;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.ui.api.AtlantisUI;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.server.ServerUtils;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Provides utility functions for scheduling tasks on either thread on the server
 */
public class Concurrency
{
    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private Concurrency()
    {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    /**
     * Run a task off-thread
     */
    public static void offThread(Runnable task)
    {
        // This uses the shared pool, so that pool's catchErrors setting decides whether failures
        // are logged.
        Atlantis.THREAD_POOL.submit(task);
    }

    /**
     * Run a task on the main thread
     */
    public static void mainThread(Runnable task)
    {
        // Exceptions are logged here so a failing task does not propagate into the server's task
        // loop. Errors are not caught.
        ServerUtils.server().execute(() ->
        {
            try
            {
                task.run();
            } catch (Exception e)
            {
                AtlantisLogger.error("Caught exception in Atlantis! Continuing...");
                e.printStackTrace();
            }
        });
    }

    /**
     * Run a task on the main thread, opening the fallback page if an error occurs
     */
    public static void mainThread(Player player, Page fallback, Runnable task)
    {
        // On failure the open menu is first closed. The fallback page is then opened in a separate,
        // later task.
        ServerLifecycleHooks.getCurrentServer().execute(() ->
        {
            boolean caughtException = false;

            try
            {
                task.run();
            } catch (Exception e)
            {
                caughtException = true;
                AtlantisLogger.error("Caught exception in Atlantis! Falling back...");
                e.printStackTrace();
                player.m_213846_(Atlantis.ERROR_MESSAGE);
                player.m_6915_();
            }
            // The fallback is queued instead of opened inline, so it runs only after this task,
            // including the close, has finished.
            if (caughtException) ServerLifecycleHooks.getCurrentServer().execute(() -> AtlantisUI.open(player, fallback));
        });
    }
}
