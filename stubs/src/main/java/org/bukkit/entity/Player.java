/* Stand-in for the Bukkit API, not the real thing: an online player with the permissions given at login. */
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
	private final Server server;
	private final String name;
	private final Set<String> permissions;
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(Server server, PrintStream out, String name, Set<String> permissions){
		super(out, "[" + name + "] ");
		this.server = server;
		this.name = name;
		this.permissions = permissions;
	}
	public String getName(){ return name; }
	public PlayerInventory getInventory(){ return inventory; }
	public Server getServer(){ return server; }
	public boolean hasPermission(String permission){ return permissions.contains(permission); }
}
