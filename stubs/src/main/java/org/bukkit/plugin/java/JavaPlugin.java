// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
	private Server server;
	private File dataFolder;
	private final List<Command> commands = new ArrayList<>();
	private FileConfiguration config;

	/** Called by the server that loads the plug-in, with its plugin.yml. */
	@SuppressWarnings("unchecked")
	public final void init(Server server, Map<String, Object> description, File dataFolder) {
		this.server = server;
		this.dataFolder = dataFolder;
		((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((name, command) ->
				commands.add(new Command(name, (List<String>) command.getOrDefault("aliases", List.of()), this)));
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() { return server; }

	/** The command of this plug-in whose name or alias is name. */
	public Command getCommand(String name) {
		for (Command command : commands) {
			if (command.getName().equalsIgnoreCase(name) || command.getAliases().contains(name.toLowerCase())) {
				return command;
			}
		}
		return null;
	}

	/** Copies the jar's config.yml into the data folder when it is not there. */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (!file.exists()) {
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				dataFolder.mkdirs();
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/**
	 * Reads the file only; Bukkit also sets the jar's config.yml as defaults.
	 */
	public void reloadConfig() { config = new FileConfiguration(new File(dataFolder, "config.yml")); }
}
