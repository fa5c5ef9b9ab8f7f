// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** 36 slots; slot 0 is the main hand. */
public class PlayerInventory {
	private final ItemStack[] slots = new ItemStack[36];

	/** The slots themselves, an empty one null. */
	public ItemStack[] getContents() { return slots; }
	public ItemStack getItemInMainHand() { return slots[0] != null ? slots[0] : new ItemStack(Material.AIR); }

	public int firstEmpty() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/** Each item into the first empty slot; one that finds none is lost. */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			int slot = firstEmpty();
			if (slot != -1) {
				slots[slot] = item;
			}
		}
	}

	public void removeItem(ItemStack... items) {
		for (ItemStack item : items) {
			for (int i = 0; i < slots.length; i++) {
				// Only the same object matches; Bukkit matches by type and meta.
				if (slots[i] == item) {
					slots[i] = null;
					break;
				}
			}
		}
	}
}
