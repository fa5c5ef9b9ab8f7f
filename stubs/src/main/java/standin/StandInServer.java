// Stand-in for a Bukkit server (see the README): loads the plug-in jars in plugins/ under the folder
// it is started in, then takes one player action a line from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer extends Server {
	private final File folder;
	private final List<JavaPlugin> plugins = new ArrayList<>();

	public StandInServer(File folder, PrintStream out) {
		super(out);
		this.folder = folder;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), System.out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(jar.toURI().toURL());
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			server.perform(line);
		}
		server.plugins.forEach(plugin -> plugin.onDisable());
	}

	/** Loads the plug-in in a jar or class folder from its plugin.yml, and enables it. */
	public void load(URL url) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {url}, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.get("name")));
		plugins.add(plugin);
		// Each plug-in is enabled as soon as its jar is loaded, before the next jar is read,
		// whereas Bukkit loads every plug-in first and enables them afterwards.
		plugin.onEnable();
	}

	/** Carries out one action line; what goes wrong is printed, and the server goes on. */
	public void perform(String line) {
		try {
			if (!line.isBlank() && !act(line.split(" ", -1))) {
				out.println("Not understood: " + line);
			}
		} catch (Exception e) {
			e.printStackTrace(out);
		}
	}

	private boolean act(String[] words) throws Exception {
		if (words[0].equals("join") && words.length >= 2) {
			// Joining only adds the player at 0 64 0 in the named world, or in "world" when none
			// is named, and calls no join event, unlike Bukkit, which fires PlayerJoinEvent when a
			// player joins.
			players.put(words[1], new Player(words[1], new Location(world(words, 2, worlds.get("world")), 0, 64, 0)));
		} else if (words[0].equals("block") && words.length == 5) {
			Location location = location(words, 1, null);
			print(words[4], "block", location.getWorld().getBlockAt(location).getType().name());
		} else if (words[0].equals("tick")) {
			for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
				getScheduler().tick();
			}
		} else if (words[0].equals("console") && words.length >= 2 && words[1].startsWith("/")) {
			return command(console, words, 1, false);
		} else if (players.containsKey(words[0]) && words.length >= 2) {
			return act(players.get(words[0]), words);
		} else {
			return false;
		}
		return true;
	}

	private boolean act(Player player, String[] words) throws Exception {
		ItemStack[] slots = player.getInventory().getContents();
		switch (words[1]) {
		case "tab" -> {
			return words.length >= 3 && command(player, words, 2, true);
		}
		case "tp" -> player.teleport(location(words, 2, player.getWorld()));
		case "left" -> getPluginManager().callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR));
		case "right" -> getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR));
		case "drop" -> {
			PlayerDropItemEvent event = new PlayerDropItemEvent(player, new Item(slots[0]));
			if (slots[0] != null) {
				getPluginManager().callEvent(event);
				if (!event.isCancelled()) {
					player.getWorld().dropItemNaturally(player.getLocation(), slots[0]);
					slots[0] = null;
				}
			}
		}
		case "fill" -> Arrays.setAll(slots, i -> slots[i] != null ? slots[i] : new ItemStack(Material.STONE));
		case "die" -> {
			List<ItemStack> drops = new ArrayList<>(Arrays.stream(slots).filter(Objects::nonNull).toList());
			Arrays.fill(slots, null);
			getPluginManager().callEvent(new PlayerDeathEvent(player, drops));
			drops.forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
		}
		case "respawn" -> getPluginManager().callEvent(new PlayerRespawnEvent(player));
		case "quit" -> {
			getPluginManager().callEvent(new PlayerQuitEvent(player));
			players.remove(player.getName());
		}
		case "advancement" -> {
			String[] key = words[2].split(":", 2);
			getPluginManager().callEvent(new PlayerAdvancementDoneEvent(player, new Advancement(new NamespacedKey(key[0], key[1]))));
		}
		case "inv" -> {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					print(player.getName(), "inv", i + " " + describe(slots[i]));
				}
			}
		}
		default -> {
			return words[1].startsWith("/") && command(player, words, 1, false);
		}
		}
		return true;
	}

	/** Runs the command words[at] (with its slash) with the words after it, or prints its tab completions. */
	private boolean command(CommandSender sender, String[] words, int at, boolean tab) {
		String label = words[at].substring(1);
		String[] args = Arrays.copyOfRange(words, at + 1, words.length);
		for (JavaPlugin plugin : plugins) {
			Command command = plugin.getCommand(label);
			if (command != null && tab) {
				print(sender.getName(), "tab", String.join(" ", command.tabComplete(sender, label, args)));
				return true;
			} else if (command != null) {
				command.execute(sender, label, args);
				return true;
			}
		}
		return false;
	}

	/** "TYPE NAME [LORE / ...]", and for a compass "lodestone WORLD X Y Z" or "lodestone none". */
	private static String describe(ItemStack item) {
		ItemMeta meta = item.getItemMeta();
		String text = item.getType() + " " + meta.getDisplayName() + (meta.hasLore() ? " [" + String.join(" / ", meta.getLore()) + "]" : "");
		if (meta instanceof CompassMeta compass) {
			Location lodestone = compass.getLodestone();
			text += " lodestone " + (lodestone == null ? "none" : lodestone.getWorld().getName() + " " + lodestone);
		}
		return text;
	}

	private World world(String[] words, int at, World otherwise) {
		World world = words.length > at ? worlds.get(words[at]) : otherwise;
		if (world == null) {
			throw new IllegalArgumentException("No world " + (words.length > at ? words[at] : ""));
		}
		return world;
	}

	/** X Y Z at words[at] and after, and WORLD after them, by default otherwise. */
	private Location location(String[] words, int at, World otherwise) {
		return new Location(world(words, at + 3, otherwise), Double.parseDouble(words[at]),
				Double.parseDouble(words[at + 1]), Double.parseDouble(words[at + 2]));
	}
}
