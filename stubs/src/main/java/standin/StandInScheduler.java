/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs tasks on the ticks that the host advances. */
public final class StandInScheduler implements BukkitScheduler {
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private long currentTick;
    private int nextId = 1;

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0L, -1L);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1L);
    }

    /**
     * The plugin argument is ignored, so a disabled plugin can still schedule, while Bukkit throws
     * for one.
     */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of 0 runs only once here, whereas the Bukkit scheduler treats 0 as 1 and
        // repeats the task every tick.
        Task scheduled = new Task(nextId++, task, currentTick + Math.max(1L, delay), period > 0 ? period : -1L);
        tasks.put(scheduled.id, scheduled);
        return scheduled;
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.remove(taskId);
        if (task != null) {
            task.cancelled = true;
        }
    }

    /** The tasks still scheduled. */
    public int getPendingCount() {
        return tasks.size();
    }

    void clear() {
        tasks.values().forEach(task -> task.cancelled = true);
        tasks.clear();
    }

    /** Advances one tick and runs every task due in it, in the order they were scheduled. */
    void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks.values())) {
            if (task.cancelled || task.nextRun > currentTick) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun += task.period;
            } else {
                tasks.remove(task.id);
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                System.err.println("Task #" + task.id + " generated an exception");
                e.printStackTrace();
            }
        }
    }

    private final class Task implements BukkitTask {
        private final int id;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(int id, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }
}
