// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
	private Location location;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Spigot spigot = new Spigot();

	public Player(String name, Location location) {
		super(name);
		this.location = location;
	}

	public String getDisplayName() { return getName(); }
	public Location getLocation() { return location.clone(); }
	public void teleport(Location location) { this.location = location; }
	public World getWorld() { return location.getWorld(); }
	public PlayerInventory getInventory() { return inventory; }
	public Spigot spigot() { return spigot; }

	/**
	 * Only prints, ignoring fade times; Bukkit shows the title to the player.
	 */
	public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		Bukkit.getServer().print(getName(), "title", title + " | " + subtitle);
	}

	/**
	 * Only prints, ignoring location, volume and pitch; Bukkit plays the sound.
	 */
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		Bukkit.getServer().print(getName(), "sound", sound.name());
	}

	public class Spigot {
		public void sendMessage(ChatMessageType type, BaseComponent... components) {
			Bukkit.getServer().print(getName(), type == ChatMessageType.ACTION_BAR ? "actionbar" : "chat",
					BaseComponent.toPlainText(components));
		}
	}
}
