/*
 * Wraps one YAML file in the plugin's data folder. Values are stored as strings, and the typed
 * getters parse them back. Every setter, and every getter that fills in a missing default, saves
 * the whole file at once. The constructor loads the file if it exists; otherwise it creates the
 * file by saving an empty configuration.
 */
package me.selnelio.currency;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;

public class PropertyManager {
	private File dir;
	
	private Currency plugin;
	public static final Logger log = Logger.getLogger("Minecraft");
	private YamlConfiguration serverProperties = new YamlConfiguration();
	private File serverPropertiesFile;
	
	public PropertyManager(String file, Currency plug, String name){
		plugin = plug;
		dir = plugin.getDataFolder();
		File f = new File(dir, file);
		serverPropertiesFile = f;
		if(!dir.exists()) dir.mkdir();
		// If loading fails, the file is left as it is until the next save.
		if (f.exists()) {
			try(FileInputStream in = new FileInputStream(f)){
				serverProperties.load(in);
			} catch (Exception exception) {
				log.warning("Failed to load " + f.getName());
			}
		} else {
			try{
				log.warning(f.getName() + " does not exists, making a new one.");
				saveProperties();
			} catch (Exception e) { e.printStackTrace(); }
		}
	}
	public final void saveProperties() {
		if(!dir.exists()) dir.mkdir();
		try {
			serverProperties.save(serverPropertiesFile);
		}
		catch(NullPointerException e){ log.warning("[MultiCurrency] A null pointer occurred."); }
		catch (Exception exception) {
			log.warning("[MultiCurrency] Something went wrong.");
			// Retries only if mkdir actually created the folder, so an existing folder doesn't
			// cause endless recursion.
			if(dir.mkdir()) saveProperties();
		}
	}
	
	public boolean hasStringProperty(String key){ return serverProperties.contains(key); }

	/**
	 * A missing key gets the default stored and saved before it is read back. For example,
	 * getDoubleProperty("Exchange", 1) on a new file writes "1.0".
	 */
	public String getStringProperty(String key, String defaultValue){
		if (!serverProperties.contains(key)) {
			serverProperties.set(key, defaultValue);
			saveProperties();
		}

		return serverProperties.getString(key);
	}
	public double getDoubleProperty(String key, double def){
		try{ return Double.parseDouble(getStringProperty(key, String.valueOf(def))); }
		catch(Exception exception){
			// A value that fails to parse is replaced in memory with the default, but the file
			// isn't saved here.
			serverProperties.set(key, String.valueOf(def));
			return def;
		}
	}
	public boolean getBooleanProperty(String key, boolean def){
		try{ return Boolean.parseBoolean(getStringProperty(key, String.valueOf(def))); }
		catch(Exception exception){
			serverProperties.set(key, String.valueOf(def));
			return def;
		}
	}
	public void setBooleanProperty(String key, boolean value){
		serverProperties.set(key, String.valueOf(value));
		saveProperties();
	}
	public void setDoubleProperty(String key, double value){
		serverProperties.set(key, String.valueOf(value));
		saveProperties();
	}
	public HashMap<String, Object> listProperties(){
		HashMap<String, Object> props = new HashMap<>();
		// getKeys(true) returns deep paths, so a nested key yields entries for both the section
		// and its dotted child path.
		Set<String> keys = serverProperties.getKeys(true);
		for(String s : keys) props.put(s, serverProperties.get(s));
		return props;
	}
}
