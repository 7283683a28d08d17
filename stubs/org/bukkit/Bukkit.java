// Stand-in for the Bukkit API, not the real one: only what the plug-in calls, answered by the StandInServer.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit
{
	public static Collection<? extends Player> getOnlinePlayers()
	{
		return StandInServer.current.players;
	}

	public static int getMaxPlayers()
	{
		return StandInServer.current.maxPlayers;
	}
}
