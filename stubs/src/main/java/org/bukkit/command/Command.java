// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** A command of a plug-in's plugin.yml, run by the plug-in's onCommand. */
public class Command {
	private final String name;
	private final List<String> aliases;
	private final JavaPlugin owner;
	private TabCompleter completer;

	public Command(String name, List<String> aliases, JavaPlugin owner) {
		this.name = name;
		this.aliases = aliases;
		this.owner = owner;
	}

	public String getName() { return name; }
	public List<String> getAliases() { return aliases; }
	public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

	public boolean execute(CommandSender sender, String label, String[] args) {
		return owner.onCommand(sender, this, label, args);
	}

	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		// Without a completer this gives nothing; Bukkit offers player names.
		return completer == null ? new ArrayList<>() : completer.onTabComplete(sender, this, alias, args);
	}
}
