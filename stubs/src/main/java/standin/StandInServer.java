// Stand-in Minecraft server: Bukkit's plugin loader and scheduler, Mockito mocks for world and players.
package standin;

import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_8_R3.scheduler.CraftScheduler;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;

public class StandInServer {
	private Map<String, Player> players = new HashMap<String, Player>();
	private World world;
	private Map<String, Location> places = new HashMap<String, Location>();
	private Location spawn;
	private CraftScheduler scheduler = new CraftScheduler();
	private SimpleCommandMap commandMap;
	private SimplePluginManager pluginManager;
	private int tick;

	public StandInServer(File jar) throws Exception {
		Server server = mock(Server.class, inv -> {
			switch (inv.getMethod().getName()) {
			case "getLogger": return Logger.getGlobal();
			case "getPluginManager": return pluginManager;
			case "getScheduler": return scheduler;
			case "getPluginCommand": return commandMap.getCommand((String) inv.getArgument(0));
			}
			return RETURNS_DEFAULTS.answer(inv);
		});
		world = mock(World.class, inv -> {
			switch (inv.getMethod().getName()) {
			case "getSpawnLocation": return spawn.clone();
			case "setSpawnLocation":
				int x = inv.getArgument(0), y = inv.getArgument(1), z = inv.getArgument(2);
				spawn = new Location(world, x, y, z);
				return true;
			case "getBlockAt":
				Location at = inv.getArgument(0);
				Location corner = new Location(world, at.getBlockX(), at.getBlockY(), at.getBlockZ());
				return mock(Block.class, blockInv -> "getLocation".equals(blockInv.getMethod().getName()) ? corner.clone() : RETURNS_DEFAULTS.answer(blockInv));
			}
			return RETURNS_DEFAULTS.answer(inv);
		});
		spawn = new Location(world, 0, 64, 0);
		Bukkit.setServer(server);
		commandMap = new SimpleCommandMap(server);
		pluginManager = new SimplePluginManager(server, commandMap);
		pluginManager.registerInterface(JavaPluginLoader.class);
		pluginManager.enablePlugin(pluginManager.loadPlugin(jar));
	}

	public void line(String line) {
		String[] words = line.split(" ");
		String name = words[0];
		if (name.equals("wait")) {
			for (int i = 20 * Integer.parseInt(words[1]); i > 0; i--) {
				scheduler.mainThreadHeartbeat(++tick);
			}
		} else if (words[1].equals("join")) {
			places.put(name, world.getSpawnLocation());
			players.put(name, mock(Player.class, inv -> {
				switch (inv.getMethod().getName()) {
				case "getName": return name;
				case "isOp": return words.length > 2;
				case "getWorld": return world;
				case "getLocation": return places.get(name).clone();
				// Teleport only stores and prints the new location; unlike a real Bukkit server,
				// no PlayerTeleportEvent is fired.
				case "teleport":
					Location l = ((Location) inv.getArgument(0)).clone();
					places.put(name, l);
					System.out.println(name + " is at " + l.getX() + " " + l.getY() + " " + l.getZ() + ", yaw " + l.getYaw() + ", pitch " + l.getPitch());
					return true;
				case "sendMessage":
					System.out.println(name + ": " + ChatColor.stripColor((String) inv.getArgument(0)));
					return null;
				// Only joined players are searched here, unlike Bukkit, which returns entities of
				// every kind inside the box.
				case "getNearbyEntities":
					List<Entity> near = new ArrayList<Entity>();
					double x = inv.getArgument(0), y = inv.getArgument(1), z = inv.getArgument(2);
					for (String other : places.keySet()) {
						Location d = places.get(other).clone().subtract(places.get(name));
						if (!other.equals(name) && Math.abs(d.getX()) <= x && Math.abs(d.getY()) <= y && Math.abs(d.getZ()) <= z) {
							near.add(players.get(other));
						}
					}
					return near;
				}
				return RETURNS_DEFAULTS.answer(inv);
			}));
		} else if (words[1].equals("move")) {
			Player p = players.get(name);
			Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Float.parseFloat(words[5]), Float.parseFloat(words[6]));
			// The new location is stored after the event whatever the listeners did; unlike a real
			// server, a cancelled event or a changed destination has no effect.
			pluginManager.callEvent(new PlayerMoveEvent(p, p.getLocation(), to));
			places.put(name, to);
		} else {
			commandMap.dispatch(players.get(name), line.substring(name.length() + 2));
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(args[0]));
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			server.line(in.nextLine());
		}
	}
}
