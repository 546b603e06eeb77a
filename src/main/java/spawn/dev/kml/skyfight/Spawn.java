/*
 * Handles the sethub and hub commands and cancels pending hub teleports when the player walks
 * away. /sethub, for operators only, stores the sender's yaw and pitch in the plugin config and
 * sets the world spawn to their block position. /hub teleports to that spawn, facing the stored
 * direction. A non-operator with a player within 32 blocks gets a 10-second delayed teleport
 * instead. Its task id is kept in warping under the player's name, onMove cancels it once the
 * player changes block, and the task removes its own entry when it runs.
 */
package spawn.dev.kml.skyfight;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class Spawn implements Listener, CommandExecutor {
	public Main main;
	public Spawn(Main instance) {
		this.main = instance;
	}

	/**
	 * Player name to scheduler task id; an entry exists only while a delayed hub teleport is
	 * pending.
	 */
	public Map<String, Integer> warping = new HashMap<String, Integer>();

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(sender instanceof Player){
			final Player p = (Player)sender;
			if (cmd.getName().equalsIgnoreCase("sethub")) {
				if (p.isOp()) {
					Location newspawn = p.getLocation();
					
					// Angles are truncated to whole degrees, so a yaw of 91.7 is stored as 91.
					int Pitch = (int)newspawn.getPitch();
					int Yaw = (int)newspawn.getYaw();
					
					int x = newspawn.getBlockX();
					int y = newspawn.getBlockY();
					int z = newspawn.getBlockZ();			

					
					
					main.saveConfig();
					main.getConfig().set("yaw", Yaw);
			        main.getConfig().set("pitch", Pitch);
			        

				String spawnsetmessage = main.getConfig().getString("spawnsetmessage");
				main.getConfig().set("spawnsetmessage", spawnsetmessage);
				// This save writes the yaw and pitch set above to disk.
				main.saveConfig();
				 // Block coordinates mark the block's corner; only the delayed teleport adds 0.5
				 // to centre the player.
				 p.getWorld().setSpawnLocation(x, y, z);
				 p.sendMessage(spawnsetmessage);
				 p.playSound(p.getLocation(),Sound.ORB_PICKUP,10f,10f);
				} else {
					p.sendMessage(ChatColor.DARK_RED + "Error: " + ChatColor.RED + "Missing Permissions!");
					p.playSound(p.getLocation(),Sound.ANVIL_BREAK,10f,10f);
				}
			} else if (cmd.getName().equalsIgnoreCase("hub")) {
				String spawnmessage = main.getConfig().getString("spawnmessage");
				main.getConfig().set("spawnmessage", spawnmessage);
				main.saveConfig();
				Location loc = p.getLocation();
				  // Runs 60 times (i = 0, 6, …, 354), each playing the effect at the same spot.
				  for(int i = 0; i < 360; i = i + 6){
	                 loc.getWorld().playEffect(loc, Effect.FIREWORKS_SPARK, 999);
	             }
				p.sendMessage(spawnmessage);
				// Operators skip the nearby-player check and always teleport at once.
				if(!p.isOp()){
				int i = 0;

                for(Entity ent : p.getNearbyEntities(32D,32D,32D)) {
                	if(ent==null)
                		continue;
                    if(ent instanceof Player){
                        ++i;
                    }
                }
                // Each Player entity in the 32-block box counts, and a single one is enough to
                // force the delay.
                if(i > 0){
                	p.sendMessage(ChatColor.GREEN+"You have to wait 10 seconds!");

    				// 10 * 20 = 200 ticks, which is 10 seconds at the server's 20 ticks per
    				// second.
    				int tp = (Bukkit.getScheduler().scheduleSyncDelayedTask(main, new Runnable() {

                        @Override
                        public void run() {
                        	Location spawn1 = p.getWorld().getSpawnLocation().add(0.5, 0, 0.5);
							spawn1.setYaw(main.getConfig().getInt("yaw"));
							spawn1.setPitch(main.getConfig().getInt("pitch"));
							p.teleport(spawn1);
                            // Drops the finished task so a later move doesn't try to cancel it.
                            if(warping.containsKey(p.getName())){
                                warping.remove(p.getName());
                            }
                          p.playSound(p.getLocation(), Sound.ORB_PICKUP, 1f, 1f);
                        }

                    }, (10 * 20)));
    				// put returns the id of a teleport already pending from an earlier /hub, which
    				// is cancelled so only the newest one fires.
    				Integer old = warping.put(p.getName(), tp);
				if(old != null) Bukkit.getScheduler().cancelTask(old);
				p.playSound(p.getLocation(),Sound.ANVIL_BREAK,10f,10f);
				} else {
					// Unlike the delayed path, no 0.5 offset is added, so the player lands on the
					// block corner.
					Location spawn1 = p.getWorld().getSpawnLocation();

					int Yaw1 = main.getConfig().getInt("yaw");
					int Pitch = main.getConfig().getInt("pitch");
					spawn1.setYaw(Yaw1);
					spawn1.setPitch(Pitch);
					p.teleport(spawn1);
				p.playSound(p.getLocation(),Sound.ORB_PICKUP,10f,10f);
					 
				}
				} else {
					Location spawn1 = p.getWorld().getSpawnLocation();

					int Yaw1 = main.getConfig().getInt("yaw");
					int Pitch = main.getConfig().getInt("pitch");
					spawn1.setYaw(Yaw1);
					spawn1.setPitch(Pitch);
					p.teleport(spawn1);
				p.playSound(p.getLocation(),Sound.ORB_PICKUP,10f,10f);
				}
				 
			}
		
		
		
	
		
		
	}
		// Returns true for every call, so Bukkit never prints the command's usage text, and
		// non-player senders get no reply.
		return true;
	}
	@EventHandler
	public void onMove(PlayerMoveEvent e){
		Player p = e.getPlayer();
        if (warping.containsKey(p.getName())) {
            // Compares block coordinates, so turning or moving inside one block keeps the
            // teleport, while stepping into another block cancels it.
            if (e.getFrom().getBlock().getLocation().getX() != e.getTo().getBlock().getLocation().getX() || e.getFrom().getBlock().getLocation().getY() != e.getTo().getBlock().getLocation().getY() || e.getFrom().getBlock().getLocation().getZ() != e.getTo().getBlock().getLocation().getZ()) {
                int tp = warping.get(p.getName());
                Bukkit.getScheduler().cancelTask(tp);
                p.sendMessage(ChatColor.RED + "Teleportation ended!");
                warping.remove(p.getName());
                p.playSound(p.getLocation(),Sound.ANVIL_LAND,10f,10f);
            }

        }
	
    }
	@EventHandler
	public void onDamage(EntityDamageEvent e){
	}
}
