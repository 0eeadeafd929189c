// Stand-in for the Paper API (not the real one): the main-thread scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's main thread. */
public interface BukkitScheduler {

    /** Runs the task on the main thread as soon as it is free. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs the task on the main thread after {@code delay} ticks of 50 ms. */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
}
