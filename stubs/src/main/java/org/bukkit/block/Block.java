// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit.block;

import java.util.Map;

import org.bukkit.Material;

public class Block {
	private final Map<String, Material> blocks;
	private final String position;

	/** The block at position in a world whose blocks are kept in blocks; one never set is AIR. */
	public Block(Map<String, Material> blocks, String position) {
		this.blocks = blocks;
		this.position = position;
	}

	public Material getType() { return blocks.getOrDefault(position, Material.AIR); }
	public void setType(Material type) { blocks.put(position, type); }
}
