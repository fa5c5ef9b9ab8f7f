// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
	public enum Environment { NORMAL, NETHER, THE_END }

	private final String name;
	private final Environment environment;
	private final Map<String, Material> blocks = new HashMap<>();

	public World(String name, Environment environment) {
		this.name = name;
		this.environment = environment;
	}

	public String getName() { return name; }
	public Environment getEnvironment() { return environment; }
	public Block getBlockAt(Location location) { return new Block(blocks, location.toString()); }

	/**
	 * Only prints; Bukkit spawns the item and returns it as an Item.
	 */
	public void dropItemNaturally(Location location, ItemStack item) {
		Bukkit.getServer().print(name, "item", item.getType() + " at " + location);
	}
}
