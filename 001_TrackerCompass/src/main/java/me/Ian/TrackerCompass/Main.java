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

public class Main extends JavaPlugin implements Listener {
    private HashMap<Player, ArrayList<ItemStack>> playerItems = new HashMap<>();
    private String runnername = null;
    private Player target;
    private Location loc = null;
    private String spy = null;
    Map<String, Long> cooldowns = new HashMap();
    
    public void onEnable() {
        saveDefaultConfig();
        getCommand("trackercompass").setTabCompleter(new TrackerTab());
        getServer().getPluginManager().registerEvents(this, this);
        updateCompass();
    }
    
    public void onDisable() {
    }
    
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	if (label.equalsIgnoreCase("removetarget") || label.equalsIgnoreCase("rt")) {
    		if (!(sender instanceof Player)) {
    			sender.sendMessage("You can't do this!");
    			return true;
    		}
    		Player player = (Player)sender;
    		if (runnername == null) 
    		{
    			player.sendMessage((ChatColor.RED) + "Your compass isn't currently tracking anybody");
    			return true;
    		}
        	target = null;
        	runnername = null;
        	spy = null;
        	for (Player p : getServer().getOnlinePlayers()) {
        		p.sendMessage(ChatColor.GREEN + "The target has been removed!");
        	}
            return true;
    	} else if (label.equalsIgnoreCase("deletecompass") || label.equalsIgnoreCase("dc")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("You can't do this!");
                return true;
            }
            Player player = (Player)sender;
            ItemStack[] inv = player.getInventory().getContents();
            for (ItemStack item : inv) {
                // The first matching stack is removed whole with removeItem, and the loop stops
                // there.
                if (item != null && item.getType().equals(Material.COMPASS) && item.getItemMeta().getDisplayName().contains("Tracker Compass") && item.getItemMeta().hasLore()) {
                    player.getInventory().removeItem(new ItemStack[] {
                                item
                            });
                    player.sendMessage((ChatColor.GREEN + "Successfully removed tracker compass from your inventory!"));
                    return true;
                }
            }
            player.sendMessage((ChatColor.RED + "You don't have a compass in your inventory!"));
            return true;
        } else if (label.equalsIgnoreCase("trackercompass") || label.equalsIgnoreCase("tc")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("You can't do this!");
                return true;
            }
            Player player = (Player)sender;
            if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
                player.sendMessage((ChatColor.GOLD + (ChatColor.BOLD + "TrackerCompass Plugin Help")));
                player.sendMessage((ChatColor.LIGHT_PURPLE + "---------------------------------------------------"));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&' , "&6/trackercompass, /trackercompass help - &fHelp Page"));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&' , "&6/trackercompass <player> - &fSets Compass Target for All Players"));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&' , "&6/trackercompass reload - &fReloads Server Config File"));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&' , "&6/trackercompass spy - &fChooses one of the hunters to be a spy"));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&' , "&6/removetarget - &fRemoves Tracker for All Players"));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&' , "&6/givecompass - &fGives You a Tracker Compass"));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&' , "&6/deletecompass - &fDeletes Tracker Compass from you Inventory"));
                player.sendMessage((ChatColor.GOLD + "Note: ") + ChatColor.WHITE + "For all TrackerCompass plugin commands, you can " + "use the first letters of each word in the command for short (for example, /tc for /trackercompass)");
                player.sendMessage((ChatColor.LIGHT_PURPLE + "---------------------------------------------------"));
                return true;
            } else if (args[0].equalsIgnoreCase("reload")) {
            	player.sendMessage(ChatColor.GOLD + "TrackerCompass: " + ChatColor.GREEN + "Config has been reloaded");
            	// The message is sent before reloadConfig, so it shows even if the reload goes
            	// wrong.
            	reloadConfig();
                return true;
            } else if (args[0].equalsIgnoreCase("spy")) {
            	if (runnername == null) {
            		player.sendMessage(ChatColor.RED + "You must choose a speedrunner first before adding a spy!");
            		return true;
            	} else if (Bukkit.getOnlinePlayers().size() < 3) {
            		player.sendMessage(ChatColor.RED + "You do not have enough hunters for you to add a spy!");
            		return true;
            	}
            	List<String> players = new ArrayList<String>();
                for (Player p : Bukkit.getOnlinePlayers()) {
                	// This is a reference comparison of names; it skips the runner only when both
                	// hold the same String instance, so the runner can be drawn as spy.
                	if (p.getName() != runnername) {
                		players.add(p.getName());
                	}
                }
                // The spy is picked uniformly from the eligible names; the size check above keeps
                // this list from being empty.
                spy = players.get(new Random().nextInt(players.size()));
                Player s = getServer().getPlayerExact(spy);
                for (Player p : Bukkit.getOnlinePlayers()) {
                	p.playSound(s.getLocation(), Sound.EVENT_RAID_HORN, 1f, 1f);
                	if (p != s) {
                		p.sendMessage(ChatColor.translateAlternateColorCodes('&',"&2&lTrackerCompass: &aSpy has been selected"));
                	}
                }
                s.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "You are now a spy!");
                s.sendMessage(ChatColor.GOLD + "You are now on the speedrunner's team! You are disguised as a hunter, and no one else knows (not even the speedrunner!)");
                s.sendMessage(ChatColor.GOLD + "Your goal is to keep " + runnername + " alive and help them defeat the ender dragon, by any means possible!");
                return true;
            } else {
                // getPlayerExact needs the full name, unlike the prefix lookup used on click.
                target = getServer().getPlayerExact(args[0]);
                if (target != null) 
                {
                	runnername = target.getName();
                	getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&',"&6The compass now points to: &f&l" + runnername));
                	return true;
                }
                player.sendMessage((ChatColor.RED + "Could not find player " + args[0] + ". Make sure that the spelling is right and try again"));
                return true;
            }
    	} else if (label.equalsIgnoreCase("givecompass") || label.equalsIgnoreCase("gc")) {
            if (sender instanceof Player) {
                Player player = (Player)sender;
                // firstEmpty gives -1 only with no empty slot; the compass is then dropped at the
                // player's feet instead of being lost by addItem.
                if (player.getInventory().firstEmpty() == -1) {
                    Location loc = player.getLocation();
                    World world = player.getWorld();
                    world.dropItemNaturally(loc, getItem(player));
                    player.sendMessage((ChatColor.GOLD + "Your inventory is full, so the compass has been dropped in front of you"));
                    return true;
                }
                player.getInventory().addItem(new ItemStack[]{
                    getItem(player)
                });
                player.sendMessage((ChatColor.GOLD + "Nova, the Lord and Savior, has given you a " + ChatColor.RED + ChatColor.BOLD + "Tracker Compass"));
                return true;
            } else {
                sender.sendMessage("Console cannot get a compass!");
                return true;
            }
        } else {
            return false;
        }
    }
    
    public ItemStack getItem(Player p) {
        ItemStack compass = new ItemStack(Material.COMPASS);
        ItemMeta meta = compass.getItemMeta();
        meta.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "Tracker Compass");
        List<String> lore = new ArrayList();
        lore.add(ChatColor.translateAlternateColorCodes('&', "&7&o(Left Click) &r&aShow Speedrunner's Dimension"));
        lore.add(ChatColor.translateAlternateColorCodes('&', "&7&o(Right Click) &r&aShows Speedrunner's Distance"));
        lore.add(ChatColor.translateAlternateColorCodes('&', "&7&oNote: All abilities are have a cooldown"));
        // The lore states the configured cooldown in seconds, read when the item is built;
        // setTarget rebuilds the meta, so a reload shows on the next update.
        lore.add(ChatColor.translateAlternateColorCodes('&', "&7&o(Cooldown: " + getConfig().getInt("compass-cooldown")));
        meta.setLore(lore);
        CompassMeta compassMeta = null;
        if (meta instanceof CompassMeta) {
            compassMeta = (CompassMeta)meta;
        }
        if (compassMeta != null) {
            compassMeta.setLodestoneTracked(true);
            // The lodestone is set only when holder and target are in the same kind of world;
            // otherwise the meta keeps lodestone tracking with no lodestone, and the needle spins.
            if (target != null && p.getWorld().getEnvironment() == target.getWorld().getEnvironment()) {
                // loc is written only by placeLodestone, so a compass made before the first task
                // run carries a null lodestone.
                compassMeta.setLodestone(loc);
            }
        }
        // compassMeta is null only if the meta is not CompassMeta; for a COMPASS item it always
        // is.
        compass.setItemMeta(compassMeta);
        return compass;
    }
    
    public void updateCompass() {
    	// This runs on the main thread, since placeLodestone and setTarget change blocks and
    	// inventories.
    	Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
        	@Override
        	public void run() {
        		if (target != null) {
        			placeLodestone();
        			for (Player player : getServer().getOnlinePlayers()) {
                		setTarget(player);
                	}
        		}
        	}
        }, 0L, getConfig().getInt("compass-update"));
    }
    
    public void setTarget(Player p) {
    	for (ItemStack item : p.getInventory().getContents()) {
    		if (item != null && item.hasItemMeta() && item.getType().equals(Material.COMPASS)) {
    			// A tracker compass is recognised by its display name containing "Tracker Compass"
    			// plus any lore, so a renamed plain compass with lore also matches.
    			if (item.getItemMeta().getDisplayName().contains("Tracker Compass") && item.getItemMeta().hasLore() && target != null) {
    				// Only the meta is copied, so the stack in the slot keeps its amount and
    				// position.
    				item.setItemMeta(getItem(p).getItemMeta());
				}
    		}
		}
    }
    
    // Lodestone compasses point at a lodestone block, so one is placed at y=0 below the target
    public void placeLodestone() {
		// getLocation returns a copy, so setting Y on loc does not move the target.
		loc = target.getLocation();
		// y=0 is a fixed height, so the lodestone replaces whatever block is there, in any
		// dimension.
		loc.setY(0.0d);
		target.getWorld().getBlockAt(loc).setType(Material.LODESTONE);
	}
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Tracker compasses are held back from the death drops so they come back on respawn, not
        // on the ground.
        ArrayList<ItemStack> items = new ArrayList<>();
        for (ItemStack item : event.getDrops()) {
            if (item.getItemMeta().getDisplayName().contains("Tracker Compass") && item.getItemMeta().hasLore()) 
            {
                items.add(item);
            }
        }
        event.getDrops().removeAll(items);
        // The entry is stored even when empty; respawn then adds nothing and removes it.
        playerItems.put(event.getEntity(), items);
        if (event.getEntity() instanceof Player) {
            Player target = event.getEntity();
            String targetname = target.getPlayerListName();
            // The runner is matched by player-list name against runnername, which holds getName();
            // a changed list name stops the match, so the game would not end.
            if (targetname.equals(runnername))
            {
            	// This clears the local copy, not the field, so the field target stays set and the
            	// repeating task keeps placing lodestones under the dead player.
            	target = null;
            	runnername = null;
            	for (Player p : getServer().getOnlinePlayers()) {
                	// The local target was just set to null, so this comparison never holds and
                	// every player, the runner included, hears the level-up sound.
                	if (p == target) 
            		{      		
            			p.playSound(p.getLocation(), Sound.ENTITY_WITHER_AMBIENT, 1f, 1f);
            		} else {
            			p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
            		}
            		p.sendTitle(ChatColor.RED + "" + ChatColor.BOLD + "Hunters Win!", ChatColor.translateAlternateColorCodes('&', "&l&c" + targetname + "&r has been killed!"), 5, 40, 5);
            	}
            }
        }
    }
    
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
    	Player target = event.getPlayer();
    	String targetname = target.getPlayerListName();
    	if (targetname.equals(runnername))
        {
        	// Only the local variable is cleared; the field target still points at the quitting
        	// player, and the task keeps calling placeLodestone while that field is non-null.
        	target = null;
        	runnername = null;
        	for (Player p : getServer().getOnlinePlayers()) {
        		p.sendTitle(ChatColor.RED + "" + ChatColor.BOLD + "Hunters Win!", ChatColor.translateAlternateColorCodes('&', "&l&c" + targetname + "&r has quit the game!"), 5, 40, 5);
        		p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
        	}
        }
    }
    
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) 
    {
        // The map is keyed by the Player object, so a player who quits before respawning keeps an
        // entry that is never cleared.
        if (playerItems.containsKey(event.getPlayer())) {
            playerItems.get(event.getPlayer()).stream().forEach(item -> event.getPlayer().getInventory().addItem(new ItemStack[]{item}));
            playerItems.remove(event.getPlayer());
        }
    }
    
    @EventHandler
    public void onItemDrop(PlayerDropItemEvent event) {
        // Tracker compasses cannot be dropped; the check uses name and lore, like the other
        // handlers.
        if (event.getItemDrop().getItemStack().getItemMeta().getDisplayName().contains("Tracker Compass") && event.getItemDrop().getItemStack().getItemMeta().hasLore()) {
            event.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onClick(PlayerInteractEvent event) {
        if (event.getPlayer().getInventory().getItemInMainHand().getType().equals(Material.COMPASS) && event.getPlayer().getInventory().getItemInMainHand().getItemMeta().getDisplayName().contains("Tracker Compass") && event.getPlayer().getInventory().getItemInMainHand().getItemMeta().hasLore()) {
        	Player player = event.getPlayer();
            // Only a click on air or a block starts a cooldown; physical actions like pressure
            // plates do not.
            if ((event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
            	if (runnername == null) 
	    		{
	    			player.sendMessage(ChatColor.RED + "Your compass isn't currently tracking anybody");
	    			return;
	    		}
            	boolean abilities = getConfig().getBoolean("compass-abilities");
            	if (abilities == false) 
            	{
            		player.sendMessage(ChatColor.RED + "Compass abilities are not turned on for this server!");
            		player.sendMessage(ChatColor.RED + "You can change this in <server>\\plugins\\TrackerCompass\\config.yml");
            		return;
            	}
            	// Cooldowns are keyed by name and hold an absolute end time in milliseconds.
            	if (cooldowns.containsKey(player.getName())) {
                    if (cooldowns.get(player.getName()) > System.currentTimeMillis()) {
                        // Integer division rounds down, so 1.9 seconds left shows as 1.
                        long timeleft = (cooldowns.get(player.getName())-System.currentTimeMillis())/1000;
                        player.sendMessage(ChatColor.GOLD + "Cooldown: " + ChatColor.WHITE + "Compass abilities will be ready in " + timeleft + " second(s)");
                        return;
                    }
                }
            	// With compass-cooldown 30 the end time is now + 30000 ms; the product is int, so
            	// values over about 2.1 million seconds overflow.
            	cooldowns.put(player.getName(), System.currentTimeMillis() + (getConfig().getInt("compass-cooldown") * 1000));
            }
            if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
            	// getPlayer matches by name prefix and gives null when the runner is offline.
            	Player target = getServer().getPlayer(runnername);
            	String message = null;
            	if (target.getWorld().getEnvironment().equals(World.Environment.NORMAL)) 
            	{
            		message = "&l&aOverworld";
            	} else if (target.getWorld().getEnvironment().equals(World.Environment.NETHER)) {
            		message = "&l&4Nether";
            	} else if (target.getWorld().getEnvironment().equals(World.Environment.THE_END)) {
            		message = "&l&dEnd";
            	}
            	player.sendTitle(ChatColor.translateAlternateColorCodes('&', target.getDisplayName() + " is in the " + message), "", 5, 40, 5);
            }
            if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            	Player target = getServer().getPlayer(runnername);
            	// distance can only be measured within the same world
            	float distance = player.getWorld() == target.getWorld() ? Math.round(player.getLocation().distance(target.getLocation()) * 10.0) / 10.0F : Float.MAX_VALUE;
                int range = getConfig().getInt("tracker-distance");
                // Different worlds already give Float.MAX_VALUE, so the range test alone sends
                // them to the "> range" branch.
                if (player.getWorld().getEnvironment() == target.getWorld().getEnvironment() && distance <= range) {
                	player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText((ChatColor.GOLD) + "Distance: " + ChatColor.WHITE + distance));
                } else {
                	player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText((ChatColor.GOLD) + "Distance: " + ChatColor.WHITE + "> " + range));
                }
            }
        }

    }

    @EventHandler
    public void onWin(PlayerAdvancementDoneEvent event) {
        NamespacedKey key = event.getAdvancement().getKey();
        if (key.getNamespace().equals("minecraft") && key.getKey().equals("end/kill_dragon")) {
            Player target = event.getPlayer();
            String targetname = target.getPlayerListName();
            if (targetname.equals(runnername)) 
            {
            	// The local target is nulled before the loop, so p != target is always true and
            	// only the spy hears the level-up sound.
            	target = null;
            	runnername = null;
            	for (Player p : getServer().getOnlinePlayers()) {
            		// The spy name is compared by reference, not equals; the match relies on spy
            		// holding the same String instance that getName() returns.
            		if (p != target && p.getName() != spy) 
            		{      		
            			p.playSound(p.getLocation(), Sound.ENTITY_WITHER_AMBIENT, 1f, 1f);
            		} else {
            			p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
            		}
            		p.sendTitle(ChatColor.GREEN + "" + ChatColor.BOLD + "Speedrunner Wins!",ChatColor.translateAlternateColorCodes('&', "&l&a" + targetname + "&r has killed the Ender Dragon!"), 5, 40, 5);
            	}
            }
        }

    }
}
