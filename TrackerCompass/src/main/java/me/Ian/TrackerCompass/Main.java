/*
 * Runs a runner-versus-hunters game on the server, with one player named as the target that every
 * tracker compass points toward. A repeating task places a lodestone at Y 0 under the target and
 * rebuilds the meta of every tracker compass in online inventories to point at it. A delayed task
 * later turns the lodestone's old spot into bedrock. Commands set or clear the shared fields
 * runnername, target, loc and spy, and the death, quit and dragon-kill handlers clear them to end
 * the game. A tracker compass is recognised by being a compass whose display name contains
 * "Tracker Compass" and which has lore.
 */
package me.Ian.TrackerCompass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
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

public class Main extends JavaPlugin implements Listener{
	/**
	 * Tracker compasses taken out of a player's death drops, held until that same Player object
	 * respawns.
	 */
	private HashMap<Player, ArrayList<ItemStack>> playerItems = new 
			HashMap<Player, ArrayList<ItemStack>>();
	/**
	 * A non-null value means a game is running, and most commands and handlers check it before
	 * doing anything.
	 */
	private String runnername = null;
	private Player target;
	/**
	 * Position of the most recent lodestone, at Y 0 under the target. placeLodestone sets it, and
	 * getItem and setBedrock read it.
	 */
	private Location loc = null;
	private String spy = null;
	
	/**
	 * Maps a player name to the epoch millisecond time when that player may next use a compass
	 * ability.
	 */
	Map<String, Long> cooldowns = new HashMap<>();
	
	public void onEnable() 
	{
		// Writes the default config.yml when none exists, so keys such as compass-update and
		// compass-cooldown can be read.
		saveDefaultConfig();
		getCommand("trackercompass").setTabCompleter(new TrackerTab());
		getServer().getPluginManager().registerEvents(this, this);
		// The repeat interval is read from the config once here, so a later reload does not change
		// how often compasses update.
		updateCompass();
	}
	public void onDisable() 
	{
		
	}
	
	
	/**
	 * Chooses a branch by the alias typed. Any label not handled returns false, so Bukkit shows
	 * the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (label.equalsIgnoreCase("removetarget") || label.equalsIgnoreCase("rt")) 
		{
			if(!(sender instanceof Player))
			{
				sender.sendMessage("You can't do this!");
				return true;
			}
			Player player = (Player) sender;
			if(runnername == null)
			{
				player.sendMessage(ChatColor.RED + "Your compass isn't currently tracking anybody");
				return true;
			}
			// With target null, the repeating task skips its work, so lodestones and compasses
			// stop updating.
			target = null;
			runnername = null;
			spy = null;
			for(Player p : getServer().getOnlinePlayers())
			{
				p.sendMessage(ChatColor.GREEN + "The target has been removed!");
			}
			return true;
		}
		if(label.equalsIgnoreCase("deletecompass") || label.equalsIgnoreCase("dc")) 
		{
			if(!(sender instanceof Player))
			{
				sender.sendMessage("You can't do this!");
				return true;
			}
			Player player = (Player) sender;
			ItemStack[] inv = player.getInventory().getContents();
			// Only the first matching stack is removed before returning, so a player holding
			// several tracker compasses must repeat the command.
			for(ItemStack item : inv) 
			{
				if(item != null && item.getType().equals(Material.COMPASS) 
						&& item.getItemMeta().getDisplayName().contains("Tracker Compass")
						&& item.getItemMeta().hasLore()) 
				{
					player.getInventory().removeItem(item);
					player.sendMessage(ChatColor.GREEN + "Successfully removed tracker compass from your inventory!");
					return true;
				}	
			}
			player.sendMessage(ChatColor.RED + "You don\'t have a compass in your inventory!");
			return true;
		}
		
		if(label.equalsIgnoreCase("trackercompass") || label.equalsIgnoreCase("tc")) 
		{
			if(!(sender instanceof Player))
			{
				sender.sendMessage("You can't do this!");
				return true;
			}
			Player player = (Player) sender;
			// The empty-args case is handled first, so every later args[0] access has at least one
			// argument.
			if(args.length == 0 || args[0].equalsIgnoreCase("help"))
			{
				player.sendMessage(ChatColor.GOLD.toString() + ChatColor.BOLD + "TrackerCompass Plugin Help");
				player.sendMessage(ChatColor.LIGHT_PURPLE + "---------------------------------------------------");
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/trackercompass, /trackercompass help - &fHelp Page"));
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/trackercompass <player> - &fSets Compass Target for All Players"));
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/trackercompass reload - &fReloads Server Config File"));
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/trackercompass spy - &fChooses one of the hunters to be a spy"));
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/removetarget - &fRemoves Tracker for All Players"));
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/givecompass - &fGives You a Tracker Compass"));
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/deletecompass - &fDeletes Tracker Compass from you Inventory"));
				player.sendMessage(ChatColor.GOLD + "Note: " + ChatColor.WHITE + "For all TrackerCompass plugin commands, you can "
						+ "use the first letters of each word in the command for short (for example, /tc for /trackercompass)");
				player.sendMessage(ChatColor.LIGHT_PURPLE + "---------------------------------------------------");
				return true;
			}
			if(args[0].equalsIgnoreCase("reload"))
			{
				player.sendMessage(ChatColor.GOLD + "TrackerCompass: " + ChatColor.GREEN + "Config has been reloaded");
				// Lore and cooldown values are read again after this, but the task interval set in
				// onEnable is not.
				reloadConfig();
				return true;
			}
			if(args[0].equalsIgnoreCase("spy"))
			{
				if(runnername == null)
				{
					player.sendMessage(ChatColor.RED +"You must choose a speedrunner first before adding a spy!");
					return true;
				}
				// With exactly 3 players online, the runner is left out and the spy is drawn from
				// the other 2.
				if(Bukkit.getOnlinePlayers().size() < 3) 
				{
					player.sendMessage(ChatColor.RED + "You do not have enough hunters for you to add a spy!");
					return true;
				}
				List<String> players = new ArrayList<>();
				
				for(Player p : Bukkit.getOnlinePlayers()) 
				{
					if(p.getName() != runnername)
					{
						players.add(p.getName());					
					}			
				}
				
				
				// nextInt(size) gives an index from 0 to size-1, so any listed player can be
				// picked.
				spy = players.get(new Random().nextInt(players.size()));
				Player s = getServer().getPlayerExact(spy);				

				for(Player p : Bukkit.getOnlinePlayers())
				{
					// Each player hears the horn at the spy's position, not at their own.
					p.playSound(s.getLocation(), Sound.EVENT_RAID_HORN, 1.0f, 1.0f);
					if(p != s)
					{
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&2&lTrackerCompass: &aSpy has been selected"));
					}
				}
				
				s.sendMessage(ChatColor.RED.toString()+ ChatColor.BOLD + "You are now a spy!");
				s.sendMessage(ChatColor.GOLD + "You are now on the speedrunner's team! You are disguised as a hunter, and no one else knows (not even the speedrunner!)");
				s.sendMessage(ChatColor.GOLD + "Your goal is to keep " + runnername + " alive and help them defeat the ender dragon, by any means possible!");
				
				return true;
			}
			
			// Any argument that is not help, reload or spy is treated as a player name, and only
			// an exact online name matches.
			Player runner = getServer().getPlayerExact(args[0]);
			if(runner != null)
			{
				target = runner;
				runnername = target.getName();
				getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', "&6The compass now points to: &f&l" + runnername));
				return true;
			}
			player.sendMessage(ChatColor.RED + "Could not find player " + args[0] + ". Make sure that the spelling is right and try again");
			return true;	
						
		}
		if(label.equalsIgnoreCase("givecompass") || label.equalsIgnoreCase("gc")) 
		{
			if(sender instanceof Player) 
			{
				Player player = (Player) sender;
				if(runnername == null)
				{
					player.sendMessage(ChatColor.RED + "You cannot give yourself a compass if there is no target!");
					player.sendMessage(ChatColor.RED + "Type /tc <player> to set the compass target, then repeat this command.");
					return true;
				}
				// firstEmpty returns -1 when no slot is free, so the new compass is dropped at the
				// player's feet instead.
				if(player.getInventory().firstEmpty() == -1) 
				{
					Location loc = player.getLocation();
					World world = player.getWorld();
					world.dropItemNaturally(loc, getItem(player));
					player.sendMessage(ChatColor.GOLD + "Your inventory is full, so the compass has been dropped in front of you");
					return true;
				}
				player.getInventory().addItem(getItem(player));
				player.sendMessage(ChatColor.GOLD + "Sam, the Lord and Savior, has given you a " + ChatColor.RED + ChatColor.BOLD + "Tracker Compass");
				return true;
			}
			sender.sendMessage("Console cannot get a compass!");
			return true;
		}
		
		else return false;
	}
	
	
	/**
	 * Builds a new tracker compass each time it is called. Its lodestone points at loc only when p
	 * is in the same kind of world as the target; otherwise it stays tracked with no position set.
	 */
	public ItemStack getItem(Player p) 
	{
		ItemStack compass = new ItemStack(Material.COMPASS);
		ItemMeta meta = compass.getItemMeta();
		meta.setDisplayName(ChatColor.RED.toString()+ChatColor.BOLD + "Tracker Compass");
		List<String> lore = new ArrayList<String>();
		lore.add(ChatColor.translateAlternateColorCodes('&', "&7&o(Left Click) &r&aShow Speedrunner's Dimension"));
		lore.add(ChatColor.translateAlternateColorCodes('&', "&7&o(Right Click) &r&aShows Speedrunner's Distance"));
		lore.add(ChatColor.translateAlternateColorCodes('&', "&7&oNote: All abilities are have a cooldown"));
		// The cooldown is read from the config each time, so compasses built after a reload show
		// the new value.
		lore.add(ChatColor.translateAlternateColorCodes('&',"&7&o(Cooldown: " + getConfig().getInt("compass-cooldown")));
		meta.setLore(lore);
		
		CompassMeta compassMeta = null;
		if(meta instanceof CompassMeta) {
		    compassMeta = (CompassMeta) meta;		
		}
		
		if(compassMeta != null) {
			compassMeta.setLodestoneTracked(true);
			// Environments are compared, not worlds, so a player in a different overworld of the
			// same type would still get loc.
			if (target != null && p.getWorld().getEnvironment() == target.getWorld().getEnvironment()) {
				compassMeta.setLodestone(loc);
			}
		}
		compass.setItemMeta(compassMeta);
		
		return compass;
		
	}
	
	/**
	 * Every compass-update ticks, with no first delay, the task schedules a bedrock check for the
	 * old loc, places a new lodestone and then refreshes each online player's compasses. This
	 * order makes the check get the previous position before loc is reassigned.
	 */
	public void updateCompass() {
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			public void run() {
				if(target != null) 
				{
					if(loc != null) 
					{
						// The delayed task compares this old position with whatever loc holds when
						// it runs. For example, if the runner moved from x 10 to x 15, the
						// distance is 5, which is more than 1, so x 10 becomes bedrock.
						setBedrock(loc);
					}
					placeLodestone();
					for(Player player : getServer().getOnlinePlayers()) {
						setTarget(player);
					}
				}
				return;
			}
		}
			,0 ,getConfig().getInt("compass-update"));
		
	}
	/**
	 * Only the meta from a freshly built compass is copied onto each matching stack, so the
	 * stack's type and amount stay the same.
	 */
	public void setTarget(Player p) {
		for(ItemStack item : p.getInventory().getContents()) 
		{
			if(item != null && item.hasItemMeta() && item.getType().equals(Material.COMPASS)
					&& item.getItemMeta().getDisplayName().contains("Tracker Compass") 
					&& item.getItemMeta().hasLore() &&  target != null) 
			{
				item.setItemMeta(getItem(p).getItemMeta());
			}	
		}	
	}
	private void placeLodestone() {
		// The compasses point at a lodestone placed at the bottom of the world below the target
		loc = target.getLocation();
		// Putting the block at Y 0 keeps it at the bottom of the world, directly below the
		// target's X and Z.
		loc.setY(0);
		target.getWorld().getBlockAt(loc).setType(Material.LODESTONE);
		// Schedules the same check for the lodestone just placed. When it runs, loc will usually
		// hold a newer position, and this spot is then replaced with bedrock.
		setBedrock(loc);
	}
	private void setBedrock(Location l) 
	{
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				if(l.getWorld().getEnvironment() != loc.getWorld().getEnvironment()
						|| l.distance(loc)> 1)
				{
					l.getWorld().getBlockAt(l).setType(Material.BEDROCK);
				}
			}
		}
			,getConfig().getInt("compass-update") + 1);
	}
	
	
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event) {
		if(runnername == null)
		{
			return;
		}
		// Tracker compasses are taken out of the drops so they are not left on the ground, and are
		// saved for onPlayerRespawn. A second death before respawning replaces the saved list.
		ArrayList<ItemStack> items = new ArrayList<ItemStack>();
		for(ItemStack item : event.getDrops())
		{
			if(item.getItemMeta().getDisplayName().contains("Tracker Compass") && item.getItemMeta().hasLore()) 
			{
				items.add(item);
			}
		}
		event.getDrops().removeAll(items);
		playerItems.put(event.getEntity(), items);
		
		if(event.getEntity() instanceof Player) {
			Player t = event.getEntity();
			if(t.getName() == runnername) {
				for(Player p : getServer().getOnlinePlayers()) {
					// The runner hears the wither sound and everyone else hears the level-up
					// sound, because this runs only when the runner dies.
					if(p == target) 
					{
						p.playSound(p.getLocation(), Sound.ENTITY_WITHER_AMBIENT, 1, 1);
					}
					else 
					{
						p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
					}
					p.sendTitle(ChatColor.RED + "" + ChatColor.BOLD + "Hunters Win!", 
							ChatColor.translateAlternateColorCodes('&',
									"&l&c" + runnername + "&r has been killed!"), 5, 40, 5);
				}
				target = null;
				runnername = null;
			}
			return;
		}
		else {
			return;
		}		
	}
	@EventHandler 
	public void onQuit(PlayerQuitEvent event)
	{
		Player t = event.getPlayer();
		// When the runner leaves, the hunters win and the game state is cleared, just as on the
		// runner's death.
		if(t.getName() == runnername) 
		{
			for(Player p : getServer().getOnlinePlayers())
			{
				p.sendTitle(ChatColor.RED + "" + ChatColor.BOLD + "Hunters Win!", 
						ChatColor.translateAlternateColorCodes('&',
								"&l&c" + runnername + "&r has quit the game!"), 5, 40, 5);
				p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
			}
			target = null;
			runnername = null;
		}
		return;
	}
	
	
	
	@EventHandler 
	public void onPlayerRespawn(PlayerRespawnEvent event) 
	{
		if(playerItems.containsKey(event.getPlayer())) 
		{
			// Items are added back in the order they were saved, and the entry is then removed so
			// they are returned only once.
			playerItems.get(event.getPlayer()).stream().forEach(item ->
			event.getPlayer().getInventory().addItem(item));
			playerItems.remove(event.getPlayer());
		}
	}
	@EventHandler
	public void onItemDrop(PlayerDropItemEvent event) 
	{
		if(runnername == null)
		{
			return;
		}
		
		
		// While a game is running, throwing away a tracker compass is cancelled, so it stays in
		// the inventory.
		if(event.getItemDrop().getItemStack().getItemMeta().getDisplayName().contains
				("Tracker Compass") && event.getItemDrop().getItemStack().getItemMeta().hasLore()) 
		{
			event.setCancelled(true);
		}	
	}	
	
	
	@EventHandler
	public void onClick(PlayerInteractEvent event) {
		if(event.getPlayer().getInventory().getItemInMainHand().getType().equals(Material.COMPASS) 
				&& event.getPlayer().getInventory().getItemInMainHand().getItemMeta().
				getDisplayName().contains("Tracker Compass") && event.getPlayer().getInventory().
				getItemInMainHand().getItemMeta().hasLore()) {
			Player player = event.getPlayer();	
			// Left and right clicks share a single cooldown entry, so using either ability starts
			// the wait for both.
			if(event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK
					|| event.getAction() == Action.RIGHT_CLICK_AIR ||
					event.getAction() == Action.RIGHT_CLICK_BLOCK)
			{
				if(runnername == null)
				{
					player.sendMessage(ChatColor.RED + "Your compass isn't currently tracking anybody");
					return;
				}
				boolean abilities = getConfig().getBoolean("compass-abilities");
				if(abilities != true) 
				{
					player.sendMessage(ChatColor.RED + "Compass abilities are not turned on for this server!");
					player.sendMessage(ChatColor.RED + "You can change this in <server>\\plugins\\TrackerCompass\\config.yml");
					return;
				}
				
				if(cooldowns.containsKey(player.getName()))
				{
					if(cooldowns.get(player.getName()) > System.currentTimeMillis())
					{	
						// Integer division rounds down, so 2500 ms left shows as 2 seconds.
						long timeleft = (cooldowns.get(player.getName()) - System.currentTimeMillis())/1000;
						player.sendMessage(ChatColor.GOLD + "Cooldown: " + ChatColor.WHITE
							+ "Compass abilities will be ready in " + timeleft +" second(s)");
						return;
					}
				}
				
				// The cooldown is stored only after the game, ability-setting and cooldown checks
				// all pass, so a refused click does not restart the wait.
				cooldowns.put(player.getName(), System.currentTimeMillis() + (getConfig().getInt("compass-cooldown")*1000));
			}
			
			if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
				// The target is looked up again by its stored name instead of using the target
				// field, which this local variable hides.
				Player target = getServer().getPlayer(runnername);
				String message = null;
				if (target.getWorld().getEnvironment().equals(World.Environment.NORMAL)) {
					message = "&l&aOverworld";
				} else if (target.getWorld().getEnvironment().equals(World.Environment.NETHER)) {
					message = "&l&4Nether";
				} else if (target.getWorld().getEnvironment().equals(World.Environment.THE_END)) {
					message = "&l&dEnd";
				}
				player.sendTitle(
						ChatColor.translateAlternateColorCodes('&', target.getDisplayName() + " is in the " + message),
						"", 5, 40, 5);
			}

			if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
				Player target = getServer().getPlayer(runnername);
				// distance can only be measured within the same world
				float distance = player.getWorld() == target.getWorld() ? Math.round(player.getLocation().distance(target.getLocation()) * 10.0) / 10.0F : Float.MAX_VALUE;
				int range = getConfig().getInt("tracker-distance");
				// When the target is in a different kind of world or beyond tracker-distance, only
				// "> range" is shown, hiding the exact distance.
				if(player.getWorld().getEnvironment() == target.getWorld().getEnvironment()
						&& distance <= range)
				{
					player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
							TextComponent.fromLegacyText(ChatColor.GOLD + "Distance: " + ChatColor.WHITE + distance));
				}
				else 
				{
					player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
					TextComponent.fromLegacyText(ChatColor.GOLD + "Distance: " + ChatColor.WHITE + "> " + range));
				}
			}
			return;
		}
		else 
		{
			return;
		}		
	}
	
	@EventHandler
	public void onWin(PlayerAdvancementDoneEvent event) {
		NamespacedKey key = event.getAdvancement().getKey();
		// Only the vanilla dragon-kill advancement counts. If the runner earns it, the runner and
		// the spy hear the level-up sound, everyone else hears the wither sound, and the game
		// state is cleared.
		if (key.getNamespace().equals("minecraft") && key.getKey().equals("end/kill_dragon")) 
		{
			Player t = event.getPlayer();
			if(t.getName() == runnername) {
				for(Player p : getServer().getOnlinePlayers()) 
				{
					if(p == target || p.getName() == spy) 
					{
						p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
					}
					else 
					{
						p.playSound(p.getLocation(), Sound.ENTITY_WITHER_AMBIENT, 1, 1);
					}
					p.sendTitle(ChatColor.GREEN.toString() + ChatColor.BOLD + "Speedrunner Wins!",
							ChatColor.translateAlternateColorCodes('&', 
							"&l&a" + runnername + "&r has killed the Ender Dragon!"), 5, 40, 5);
				}
				target = null;
				runnername = null;
			}
			
		}

	}
	
	
	
	
}
