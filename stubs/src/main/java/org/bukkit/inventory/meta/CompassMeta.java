// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.Location;

public class CompassMeta extends ItemMeta {
	private Location lodestone;
	private boolean lodestoneTracked;

	public Location getLodestone() { return lodestone; }
	public void setLodestone(Location lodestone) { this.lodestone = lodestone; }
	public void setLodestoneTracked(boolean tracked) { lodestoneTracked = tracked; }
}
