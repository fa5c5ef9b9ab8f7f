// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class CommandSender {
	private final String name;

	public CommandSender(String name) { this.name = name; }

	public String getName() { return name; }
	public void sendMessage(String message) { Bukkit.getServer().print(name, "chat", message); }
}
