// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs each task on the server tick it is due, once; the server calls tick(). */
public class BukkitScheduler {
    private record Task(JavaPlugin plugin, Runnable runnable, long due) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, currentTick + delay));
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due() <= currentTick) {
                tasks.remove(task);
                try {
                    task.runnable().run();
                } catch (RuntimeException e) {
                    task.plugin().getLogger().log(Level.SEVERE, "A task threw", e);
                }
            }
        }
    }
}
