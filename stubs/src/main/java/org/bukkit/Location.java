// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit;

public class Location {
	private final World world;
	private final double x, z;
	private double y;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public void setY(double y) { this.y = y; }
	public Location clone() { return new Location(world, x, y, z); }

	public double distance(Location other) {
		// Two null worlds pass here; Bukkit throws for a null world.
		if (other.world != world) {
			throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + other.world.getName());
		}
		return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
	}

	/** The block position, "X Y Z". */
	@Override
	public String toString() { return (int) Math.floor(x) + " " + (int) Math.floor(y) + " " + (int) Math.floor(z); }
}
