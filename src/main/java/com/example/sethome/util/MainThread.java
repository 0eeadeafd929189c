package com.example.sethome.util;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Runs work on the server's main thread. */
public final class MainThread {

    private MainThread() {
    }

    /** Runs {@code task} now when on the main thread, else schedules it there (nothing once disabled). */
    public static void run(Plugin plugin, Runnable task) {
        if (Bukkit.isPrimaryThread()) {
            task.run();
        } else if (plugin.isEnabled()) {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }
}
