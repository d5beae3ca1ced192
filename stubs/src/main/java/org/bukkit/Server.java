/*
 * Stand-in for a Minecraft server and the Bukkit API's Server, not the real thing. It loads one plug-in as a
 * server does: reads plugin.yml from its jar, creates the main class through a class loader of its own, gives
 * it the data folder plugins/<name>/ and calls onEnable. Then it takes typed console lines (see the README)
 * until "stop" or the end of input, and calls onDisable.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final PrintStream out;
	private final CommandSender console;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final YamlConfiguration description = new YamlConfiguration();
	private JavaPlugin plugin;

	public Server(PrintStream out){
		this.out = out;
		console = new CommandSender(out, "");
	}
	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		server.load(new File(args[0]), new File("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && server.line(line));
		server.stop();
	}
	/** Loads the plug-in from a jar or a folder of classes, its own classes first, and enables it. */
	public void load(File jar, File pluginsFolder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[]{ jar.toURI().toURL() }, getClass().getClassLoader()){
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized(getClassLoadingLock(name)){
					Class<?> c = findLoadedClass(name);
					try{ return c != null ? c : findClass(name); }
					catch(ClassNotFoundException e){ return super.loadClass(name, resolve); }
				}
			}
		};
		description.load(loader.findResource("plugin.yml").openStream());
		Object main = loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
		enable((JavaPlugin) main, new File(pluginsFolder, description.getString("name")));
	}
	public void enable(JavaPlugin plugin, File dataFolder){
		dataFolder.getParentFile().mkdirs();
		this.plugin = plugin;
		plugin.init(this, dataFolder);
		plugin.onEnable();
	}
	public void stop(){ plugin.onDisable(); }
	/** Runs one console line; false for "stop". */
	public boolean line(String line){
		String[] w = line.trim().split("\\s+");
		try{
			if(w[0].equals("stop")) return false;
			if(w[0].equals("login") && w.length > 1){
				Player p = new Player(this, out, w[1], new HashSet<>(Arrays.asList(w).subList(2, w.length)));
				players.put(w[1], p);
				out.println(w[1] + " logged in");
				pluginManager.callEvent(new PlayerLoginEvent(p));
			}
			else if(w[0].equals("inv") && w.length > 1 && getPlayer(w[1]) != null) out.println(w[1] + "'s inventory: " + getPlayer(w[1]).getInventory());
			else if(w[0].startsWith("/")) command(console, w, 0);
			else if(w.length > 1 && w[1].startsWith("/") && getPlayer(w[0]) != null) command(getPlayer(w[0]), w, 1);
			else out.println("Lines: login <player> [permission ...] | /<command> [args] | <player> /<command> [args] | inv <player> | stop");
		}
		catch(Exception e){
			out.println("An internal error occurred: " + e);
			e.printStackTrace();
		}
		return true;
	}
	/** Hands a command that plugin.yml declares to onCommand, and shows its usage when that returns false. */
	private void command(CommandSender sender, String[] w, int at) throws Exception {
		String label = w[at].substring(1), key = "commands." + label.toLowerCase();
		if(label.isEmpty() || !description.contains(key)){ sender.sendMessage("Unknown command: " + label); return; }
		if(!plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(w, at + 1, w.length)))
			sender.sendMessage(description.getString(key + ".usage").replace("<command>", label));
	}
	public PluginManager getPluginManager(){ return pluginManager; }
	/** The online player of that name, in any case, or null. */
	public Player getPlayer(String name){ return players.get(name); }
}
