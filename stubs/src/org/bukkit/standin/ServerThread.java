// Stand-in for the Paper API (not the real one): the stand-in server's main thread.
package org.bukkit.standin;

import java.util.Comparator;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** The one main thread: runs console lines, events and scheduled tasks in order. */
final class ServerThread implements BukkitScheduler {

    private static final Logger LOG = Logger.getLogger("Server");
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static final long IDLE_NANOS = TimeUnit.MILLISECONDS.toNanos(150);
    private static final long POLL_NANOS = TimeUnit.MILLISECONDS.toNanos(10);

    private final Object lock = new Object();
    private final PriorityQueue<Task> queue = new PriorityQueue<>(
            Comparator.comparingLong((Task task) -> task.due).thenComparingLong(task -> task.order));
    private final Thread thread = new Thread(this::loop, "Server thread");
    private long nextOrder;
    private boolean running = true;
    private boolean busy;
    private long lastBusy = System.nanoTime();

    void start() {
        thread.start();
    }

    boolean isMainThread() {
        return Thread.currentThread() == thread;
    }

    /**
     * Only a null plugin is rejected here, unlike Bukkit's scheduler, which also throws
     * IllegalPluginAccessException when the plugin is disabled.
     */
    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(Objects.requireNonNull(plugin, "plugin"), task, 0);
    }

    /**
     * The delay is wall-clock time, 50 ms per tick counted from now, not a count of server ticks
     * as in Bukkit, so a busy main thread does not stretch it.
     */
    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(Objects.requireNonNull(plugin, "plugin"), task, Math.max(0, delay) * TICK_NANOS);
    }

    /** Queues a task of the server itself. */
    void execute(Runnable task) {
        schedule(null, task, 0);
    }

    /** Cancels every queued task of {@code plugin}. */
    void cancelTasks(Plugin plugin) {
        synchronized (lock) {
            for (Task task : queue) {
                if (task.plugin == plugin) {
                    task.cancel();
                }
            }
        }
    }

    /** Waits until the main thread has run nothing and had nothing due for a moment. */
    void awaitIdle() {
        synchronized (lock) {
            while (running) {
                long now = System.nanoTime();
                boolean working = busy || hasDue(now);
                long quiet = now - lastBusy;
                if (!working && quiet >= IDLE_NANOS) {
                    return;
                }
                try {
                    TimeUnit.NANOSECONDS.timedWait(lock, working ? POLL_NANOS : IDLE_NANOS - quiet);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Runs {@code last} on the main thread after what is due now, then ends the thread; later tasks are dropped. */
    void stop(Runnable last) {
        execute(() -> {
            try {
                last.run();
            } finally {
                synchronized (lock) {
                    running = false;
                    queue.clear();
                    lock.notifyAll();
                }
            }
        });
        boolean interrupted = false;
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, long delayNanos) {
        Objects.requireNonNull(runnable, "task");
        synchronized (lock) {
            Task task = new Task(plugin, runnable, System.nanoTime() + delayNanos, nextOrder++);
            if (running) {
                queue.add(task);
                lock.notifyAll();
            } else {
                task.cancel();
            }
            return task;
        }
    }

    private void loop() {
        while (true) {
            Task task;
            synchronized (lock) {
                task = next();
                if (task == null) {
                    return;
                }
                busy = true;
            }
            try {
                task.runnable.run();
            } catch (Throwable e) {
                String owner = task.plugin == null ? "The server" : "Plugin " + task.plugin.getName();
                LOG.log(Level.SEVERE, owner + " generated an exception while executing a task", e);
            } finally {
                synchronized (lock) {
                    busy = false;
                    lastBusy = System.nanoTime();
                    lock.notifyAll();
                }
            }
        }
    }

    /** Waits for the next due task, holding the lock; {@code null} once stopped. */
    private Task next() {
        while (running) {
            Task head = queue.peek();
            if (head != null && head.isCancelled()) {
                queue.poll();
                continue;
            }
            long now = System.nanoTime();
            if (head != null && head.due <= now) {
                return queue.poll();
            }
            try {
                if (head == null) {
                    lock.wait();
                } else {
                    TimeUnit.NANOSECONDS.timedWait(lock, head.due - now);
                }
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    private boolean hasDue(long now) {
        for (Task task : queue) {
            if (!task.isCancelled() && task.due <= now) {
                return true;
            }
        }
        return false;
    }

    /** A queued task; {@code plugin} is {@code null} for the server's own. */
    private static final class Task implements BukkitTask {

        private final Plugin plugin;
        private final Runnable runnable;
        private final long due;
        private final long order;
        private volatile boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long due, long order) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.order = order;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
