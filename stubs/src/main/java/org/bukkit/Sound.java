// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, ENTITY_WITHER_AMBIENT, EVENT_RAID_HORN }
