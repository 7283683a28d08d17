// Stand-in for a Minecraft server running Bukkit, not the real host: it loads the plug-in named in plugin.yml,
// enables it, runs its scheduled tasks 20 ticks a second and holds the players.
// Start: StandInServer <player limit> <player>... where a player written name:op is an operator.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer
{
	public static StandInServer current;

	final List<Player> players;
	final int maxPlayers;
	private final File folder;
	private final List<Task> tasks = new ArrayList<>();
	private long tick = 0;

	private static class Task
	{
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long next, long period)
		{
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	// folder is the server's working directory; the plug-in's data folder is plugins/<name>/ under it
	public StandInServer(File folder, int maxPlayers, Player... players)
	{
		this.folder = folder;
		this.maxPlayers = maxPlayers;
		this.players = Arrays.asList(players);
		current = this;
	}

	public JavaPlugin enable() throws ReflectiveOperationException
	{
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
		return plugin;
	}

	public void schedule(Runnable runnable, long delay, long period)
	{
		tasks.add(new Task(runnable, tick + delay, period));
	}

	// runs every task that is due in this tick, in the order they were scheduled
	public void tick()
	{
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.get(i);
			if (task.next <= tick) {
				task.next = tick + task.period;
				task.runnable.run();
			}
		}
		tick++;
	}

	public static void main(String[] args) throws Exception
	{
		Player[] players = new Player[args.length - 1];
		for (int i = 1; i < args.length; i++) {
			players[i - 1] = new Player(args[i].replace(":op", ""), args[i].endsWith(":op"));
		}
		StandInServer server = new StandInServer(new File("."), Integer.parseInt(args[0]), players);
		server.enable();
		while (true) {
			server.tick();
			Thread.sleep(50);
		}
	}
}
