// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item {
	private final ItemStack stack;

	public Item(ItemStack stack) { this.stack = stack; }

	public ItemStack getItemStack() { return stack; }
}
