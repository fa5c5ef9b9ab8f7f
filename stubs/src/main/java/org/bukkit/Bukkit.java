// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server;

	public static Server getServer() { return server; }
	/**
	 * This replaces any server already set; Bukkit refuses a second one.
	 */
	public static void setServer(Server server) { Bukkit.server = server; }
	public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
	public static BukkitScheduler getScheduler() { return server.getScheduler(); }
}
