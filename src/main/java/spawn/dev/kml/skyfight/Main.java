/*
 * Enables the plugin by registering one Spawn as event listener and as executor of sethub and hub.
 */
package spawn.dev.kml.skyfight;

import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	@Override
	public void onEnable() {
		Spawn spawn = new Spawn(this);
		getServer().getPluginManager().registerEvents(spawn, this);
		getCommand("sethub").setExecutor(spawn);
		getCommand("hub").setExecutor(spawn);
	}
}
