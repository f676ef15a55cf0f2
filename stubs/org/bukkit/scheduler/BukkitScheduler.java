// Stand-in for the Paper server and API: runs timers on the server's ticks (20 a second).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();

    /** First run after {@code delay} ticks, then every {@code period} ticks. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask timer = new BukkitTask(task, delay, period);
        tasks.add(timer);
        return timer;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.forEach(BukkitTask::cancel);
    }

    public void tick() {
        tasks.removeIf(BukkitTask::isCancelled);
        List.copyOf(tasks).forEach(BukkitTask::tick);
    }
}
