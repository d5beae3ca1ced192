/* Stand-in for the Bukkit API, not the real thing: the server gives a plug-in its data folder and itself. */
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class JavaPlugin {
	private Server server;
	private File dataFolder;

	public final void init(Server server, File dataFolder){
		this.server = server;
		this.dataFolder = dataFolder;
	}
	public File getDataFolder(){ return dataFolder; }
	public Server getServer(){ return server; }
	public void onEnable(){ }
	public void onDisable(){ }
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){ return false; }
}
