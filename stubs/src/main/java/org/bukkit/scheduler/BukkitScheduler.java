// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks by ticks; a task runs on the first tick() at or after its tick. */
public class BukkitScheduler {
	private record Task(Runnable task, long due, long period) {}

	private final List<Task> tasks = new ArrayList<>();
	private long now;

	/**
	 * Returns no task id; Bukkit returns one for cancelling.
	 */
	public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, now + delay, period));
	}

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	/** Runs the tasks due now, then moves on one tick. */
	public void tick() {
		for (Task task : tasks.stream().filter(task -> task.due() <= now).toList()) {
			tasks.remove(task);
			if (task.period() > 0) {
				tasks.add(new Task(task.task(), now + task.period(), task.period()));
			}
			task.task().run();
		}
		now++;
	}
}
