// Stand-in for the Bukkit API, not the real one: tasks, asynchronous ones too, are run by the StandInServer's tick loop.
package org.bukkit.scheduler;

import org.bukkit.StandInServer;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable
{
	public void runTaskTimer(JavaPlugin plugin, long delay, long period)
	{
		StandInServer.current.schedule(this, delay, period);
	}

	public void runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period)
	{
		runTaskTimer(plugin, delay, period);
	}
}
