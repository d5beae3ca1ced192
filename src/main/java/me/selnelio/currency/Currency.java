/*
 * Bukkit plugin main class that keeps several item-backed currencies, with each player's balance
 * stored by player name through CurrencyList. onEnable must first hand the plugin to CurrencyList,
 * which opens the currency list file, then load config.yml, register the listeners, load every
 * currency's own file, and finally cache the no-permission text from the config. onCommand picks a
 * branch by the command label. The create, eco, exchange and remove commands also run from the
 * console; pay, money and convert need an in-game player.
 */
package me.selnelio.currency;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Currency extends JavaPlugin implements Listener
{
	static final Logger log = Logger.getLogger("Minecraft");
	public String success = ChatColor.GREEN + "[MultiCurrency] ";
	public String error   = ChatColor.RED   + "[MultiCurrency] ";
	/**
	 * Null until onEnable reads noPermsMessage from the config, so it has to run after getConf.
	 */
	public String noPerms;
	
	/**
	 * Cached config; getConf reads from disk only while this is null.
	 */
	public YamlConfiguration yml;
	
	public YamlConfiguration getConf()
	{
		if(yml != null) return yml;
		File configFile = new File(getFolderPath() + "/config.yml");
		File dataFolder = new File(getFolderPath());
		if(!dataFolder.exists()) dataFolder.mkdir();
		if(!configFile.exists()){
			try {
				configFile.createNewFile();
				yml = YamlConfiguration.loadConfiguration(configFile);
				yml.set("noPermsMessage", "You don't have permissions to do this.");
				yml.set("requirePermsForEachCurrency", false);
				yml.set("unableToGetCurrencyMessage", "not having permissions for this currency.");
				yml.save(configFile);
			} catch (IOException ex){}
		}
		yml = YamlConfiguration.loadConfiguration(configFile);
		return yml;
	}
	
	public void onEnable(){
		log.info("[MultiCurrency] enabling");
		CurrencyList.setPlugin(this);
		log.info("[MultiCurrency] loading configuration");
		getConf();
		log.info("[MultiCurrency] registering events..");
		getServer().getPluginManager().registerEvents(this, this);
		getServer().getPluginManager().registerEvents(new MoneyListener(), this);
		CurrencyList.loadAll();
		noPerms = ChatColor.RED + getConf().getString("noPermsMessage");
	}
	public void onDisable(){ log.info("[MultiCurrency] disabling"); }
	private String getFolderPath(){ return getDataFolder().getPath(); }
	public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] arg)
	{
		// create <name> <material>. The console is always allowed. The name is lowercased and the
		// material matched in upper case, so "create Gold gold_ingot" stores currency "gold" with
		// GOLD_INGOT, and addCurrency then reloads every currency file.
		if(lbl.equalsIgnoreCase("create") && arg.length == 2){
			if(sender instanceof Player && !sender.hasPermission("multicurrency.create")){
				sender.sendMessage(noPerms);
				return true;
			}
			try {
				String currency = arg[0].toLowerCase();
				Material m = Material.matchMaterial(arg[1].toUpperCase());
				if(m != null) {
					if(sender instanceof Player) System.out.println("Created Currency: " + currency + " with item: " + m.name());
					sender.sendMessage(ChatColor.BLUE + "Created Currency: " + currency + " with item: " + m.name());
					CurrencyList.addCurrency(currency, m.name()); return true;
				}
				else sender.sendMessage(ChatColor.RED + "There is no material by the name of " + arg[1] + ".");
			} catch(Exception e){ sender.sendMessage("Some error occurred. Please check your material name."); }
		}
		
		// eco <give|add|rm|remove> <player> <currency> <amount> moves physical items of the
		// currency's material, not the stored balance.
		if(lbl.equalsIgnoreCase("eco") && arg.length == 4){
			if(!sender.hasPermission("multicurrency.eco")){
				sender.sendMessage(noPerms);
				return true;
			}
			Player p = getServer().getPlayer(arg[1]);
			if(p == null){ sender.sendMessage(error + "No matching player is online."); return true; }
			String currency = arg[2].toLowerCase();
			int amount = 0;
			try{ amount = Integer.parseInt(arg[3]); } catch(Exception ex){ return false; }
			// For an unknown currency this gives "NONE", and if that name matches no Material the
			// method returns false.
			String name = CurrencyList.getConvertMaterial(currency);
			Material m = Material.matchMaterial(name.toUpperCase());
			if(m == null) return false;
			ItemStack is = new ItemStack(m, amount);
			if(arg[0].equalsIgnoreCase("give") || arg[0].equalsIgnoreCase("add")){
				// The whole stack goes into one empty slot; if there is none, nothing is given.
				int firstEmpty = p.getInventory().firstEmpty();
				if(firstEmpty == -1){ sender.sendMessage(error + "There is no space in that player's inventory."); return true; }
				p.getInventory().setItem(firstEmpty, is);
				sender.sendMessage(success + "Added the specified items to the player's inventory.");
				return true;
			}
			if(arg[0].equalsIgnoreCase("rm") || arg[0].equalsIgnoreCase("remove")){
				// contains(m, amount) counts the material across all slots, so items spread over
				// several stacks still qualify.
				if(p.getInventory().contains(m, amount)) {
					p.getInventory().removeItem(is);
					sender.sendMessage(success + "Removed the specified items from the player's inventory.");
					return true;
				}
				else {
					sender.sendMessage(error + "That player doesn't have those items!");
					return true;
				}
			}
			sender.sendMessage(error + "That's not a valid sub-command of the " + lbl + " command!");
			return true;
		}
		// exchange <currency> <rate> stores the rate under the currency's "Exchange" key. convert
		// uses it as the balance credited per item.
		if(lbl.equalsIgnoreCase("exchange") && arg.length == 2){
			// Players need the permission; the console always passes.
			if( (sender instanceof Player && sender.hasPermission("multicurrency.exchange")) || !(sender instanceof Player) ){
				String currency = arg[0].toLowerCase();
				if(CurrencyList.getConvertMaterial(currency).equals("NONE")) return false;
				double amount;
				try{ amount = Double.parseDouble(arg[1]); } catch(NumberFormatException nfe){ return false; }
				CurrencyList.setExchangeRate(currency, amount);
				if(sender instanceof Player) System.out.println(success + "Set " + currency + " exchange rate to " + amount);
				sender.sendMessage(success + "Set " + currency + " exchange rate to " + amount);
				return true;
			}
			else {
				sender.sendMessage(noPerms);
				return true;
			}
		}
		// remove <currency> <player> zeroes one currency. remove <player> zeroes whichever
		// currency maxCurrency reports as largest. An offline player or another argument count
		// drops out of this block to the checks below.
		if(lbl.equalsIgnoreCase("remove")){
			if(!(sender instanceof Player) || sender.hasPermission("multicurrency.remove")){
				if(arg.length == 2){
					String currency = arg[0].toLowerCase();
					Player other = getServer().getPlayer(arg[1]);
					if(other != null){
						if(CurrencyList.getConvertMaterial(currency).equals("NONE")) return false;
						CurrencyList.remove(other.getName(), currency);
						sender.sendMessage(success + "Nulled " + other.getName() + "'s account for currency: " + currency);
						return true;
					}
				}
				else if(arg.length == 1){
					Player other = getServer().getPlayer(arg[0]);
					if(other != null){
						// The name is null only when no currency is loaded.
						String currency = (String) CurrencyList.maxCurrency(other.getName())[0];
						if(currency == null) return false;
						CurrencyList.remove(other.getName());
						sender.sendMessage(success + "Nulled " + other.getName() + "'s account for his maximum currency, which was " + currency);
						return true;
					}
				}
			}
			else {
				sender.sendMessage(noPerms);
				return true;
			}
		}
		// Console senders that get here, including from unmatched earlier branches, receive this
		// message, so every branch below can cast to Player.
		if(!(sender instanceof Player)){ sender.sendMessage(error + "You must be ingame to use these commands."); return true; }
		Player player = (Player) sender;
		
		// pay <player> <amount> <currency>. NaN fails amount > 0 and infinity is rejected
		// explicitly. If any condition fails, control goes on to the later label checks and the
		// method ends returning false.
		if(lbl.equalsIgnoreCase("pay") && arg.length == 3){
			if(!sender.hasPermission("multicurrency.pay")) {
				player.sendMessage(noPerms);
				return true;
			}
			String playerName = arg[0];
			String currency = arg[2].toLowerCase();
			double amount;
			try{ amount = Double.parseDouble(arg[1]); } catch(NumberFormatException nfe){ return false; }
			if(amount > 0 && !Double.isInfinite(amount) && player.getServer().getPlayer(playerName) != null && CurrencyList.hasEnough(player.getName(), amount, currency)){
				Player other = player.getServer().getPlayer(playerName);
				// When the flag is on, the recipient needs multicurrency.obtain.<currency>, for
				// example multicurrency.obtain.gold.
				if(getConf().getBoolean("requirePermsForEachCurrency", false)){
					if(!other.hasPermission("multicurrency.obtain."+currency)){
						player.sendMessage(error + "They are unable to recieve " + currency + ", due to " + getConf().getString("unableToGetCurrencyMessage"));
						other.sendMessage(error + "You are unable to recieve " + currency + ", due to " + getConf().getString("unableToGetCurrencyMessage"));
						return true;
					}
				}
				// The sender is debited before the recipient is credited, and each step saves its
				// currency file at once.
				CurrencyList.subtract(player.getName(), amount, currency);
				CurrencyList.add(other.getName(), amount, currency);
				player.sendMessage(ChatColor.YELLOW + "You paid " + playerName + " " + amount + " " + currency);
				other.sendMessage(ChatColor.YELLOW + "You recieved " + amount + " " + currency + " from " + player.getName());
				return true;
			}
		}	
		if(lbl.equalsIgnoreCase("money") && arg.length == 1){
			if(!sender.hasPermission("multicurrency.info")) {
				player.sendMessage(noPerms);
				return true;
			}
			try{
				String currency = arg[0].toLowerCase();
				// If the currency isn't loaded, getExchangeRate throws the NullPointerException
				// caught below, and the method goes on to return false.
				player.sendMessage(success + "You have " + CurrencyList.getValue(currency, player.getName()) + " " + currency + ". " + currency + " is traded in " + CurrencyList.getConvertMaterial(currency).toUpperCase() + " at a 1 : " + CurrencyList.getExchangeRate(currency) + " exchange rate.");
				return true;
			}
                        catch(NullPointerException npe){ }
		}
		// convert <currency> [amount] turns inventory items into balance. With rate 2.5, "convert
		// gold 4" removes 4 items and adds 4 × 2.5 = 10. An unparseable amount keeps the default
		// of 1.
		if(lbl.equalsIgnoreCase("convert") && (arg.length == 1 || arg.length == 2)){
			if(!sender.hasPermission("multicurrency.convert")) {
				player.sendMessage(noPerms);
				return true;
			}
			
			String currency = arg[0].toLowerCase();
			Material m;
			int amount = 1;
			
			if(arg.length == 2)
				try{ amount = Integer.parseInt(arg[1]); }
				catch(NumberFormatException nfe){ }
			if(!CurrencyList.getConvertMaterial(currency).equals("NONE")){
				m = Material.matchMaterial(CurrencyList.getConvertMaterial(currency).toUpperCase());
			}
			else
				return false;
			if(amount > 0 && player.getInventory().contains(m, amount)){
				player.getInventory().removeItem(new ItemStack(m.getId(), amount));
				CurrencyList.setValue(currency, player.getName(), CurrencyList.getValue(currency, player.getName()) + (amount * CurrencyList.getExchangeRate(currency)));
				return true;
			}
		}
		return false;
	}
}
