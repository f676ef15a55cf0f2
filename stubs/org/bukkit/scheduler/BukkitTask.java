// Stand-in for the Paper server and API: a repeating task, run by the scheduler's ticks.
package org.bukkit.scheduler;

public final class BukkitTask {
    private final Runnable task;
    private final long period;
    private long untilNext;
    private boolean cancelled;

    BukkitTask(Runnable task, long delay, long period) {
        this.task = task;
        this.untilNext = delay;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void tick() {
        if (!cancelled && --untilNext <= 0) {
            untilNext = period;
            task.run();
        }
    }
}
