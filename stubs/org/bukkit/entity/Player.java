// Stand-in for the Bukkit API, not the real one: a player of the StandInServer, who prints what it receives.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

public class Player
{
	private final String name;
	private final boolean op;
	public final List<String> received = new ArrayList<>();

	public Player(String name, boolean op)
	{
		this.name = name;
		this.op = op;
	}

	public boolean isOp()
	{
		return op;
	}

	public void sendMessage(String message)
	{
		received.add(message);
		System.out.println("[" + name + "] " + message);
	}
}
