// Stand-in for the Paper API (not the real one): a scheduled task.
package org.bukkit.scheduler;

/** A task handed to the scheduler. */
public interface BukkitTask {

    /** Keeps the task from running if it has not run yet. */
    void cancel();

    boolean isCancelled();
}
