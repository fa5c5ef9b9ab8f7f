// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta implements Cloneable {
	private String displayName;
	private List<String> lore;

	public String getDisplayName() { return displayName == null ? "" : displayName; }
	public void setDisplayName(String name) { displayName = name; }
	public List<String> getLore() { return lore; }
	public void setLore(List<String> lore) { this.lore = lore; }
	public boolean hasLore() { return lore != null && !lore.isEmpty(); }

	@Override
	public ItemMeta clone() {
		try {
			// Shares the lore list; Bukkit copies it.
			return (ItemMeta) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
