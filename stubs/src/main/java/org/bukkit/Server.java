// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The online players by name, three worlds, the console; what reaches anyone is printed to out. */
public class Server {
	protected final PrintStream out;
	protected final Map<String, Player> players = new LinkedHashMap<>();
	protected final Map<String, World> worlds = new LinkedHashMap<>();
	protected final CommandSender console = new CommandSender("console");
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public Server(PrintStream out) {
		this.out = out;
		worlds.put("world", new World("world", World.Environment.NORMAL));
		worlds.put("world_nether", new World("world_nether", World.Environment.NETHER));
		worlds.put("world_the_end", new World("world_the_end", World.Environment.THE_END));
	}

	/** Prints "[WHO] KIND: TEXT", without colour codes. */
	public void print(String who, String kind, String text) {
		out.println("[" + who + "] " + kind + ": " + text.replaceAll("\u00a7.", ""));
	}

	public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }

	/** The online player with this whole name, ignoring case. */
	public Player getPlayerExact(String name) {
		return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	/** The first online player whose name starts with this, ignoring case. */
	public Player getPlayer(String name) {
		// Takes the first prefix match in join order; Bukkit tries the exact name first, then the
		// nearest-length prefix.
		return players.values().stream().filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase()))
				.findFirst().orElse(null);
	}

	public void broadcastMessage(String message) {
		players.values().forEach(p -> p.sendMessage(message));
		console.sendMessage(message);
	}
}
