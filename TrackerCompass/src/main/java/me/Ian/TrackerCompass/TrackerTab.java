/*
 * Offers completions for a command's first argument: help, reload and spy, then each online
 * player's name, keeping those that start with the typed text, ignoring case.
 */
package me.Ian.TrackerCompass;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TrackerTab implements TabCompleter{
	
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		List<String> completions = new ArrayList<String>();
		// Only the first argument is completed; any other argument count, zero included, gets an
		// empty list.
		if(args.length != 1)
		{
			return completions;
		}
		List<String> options = new ArrayList<String>(List.of("help", "reload", "spy"));
		for(Player p : Bukkit.getOnlinePlayers())
		{
			options.add(p.getName());
		}
		for(String option : options)
		{
			if(option.toLowerCase().startsWith(args[0].toLowerCase()))
			{
				completions.add(option);
			}
		}
		return completions;
	}
}
