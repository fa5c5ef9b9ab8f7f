// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private ItemMeta meta;

	public ItemStack(Material type) { this.type = type; }

	public Material getType() { return type; }
	public boolean hasItemMeta() { return meta != null; }

	/** A copy, which takes effect through setItemMeta. */
	public ItemMeta getItemMeta() {
		return meta != null ? meta.clone() : type == Material.COMPASS ? new CompassMeta() : new ItemMeta();
	}

	/**
	 * Null throws here; Bukkit clears the meta.
	 */
	public void setItemMeta(ItemMeta meta) { this.meta = meta.clone(); }
}
