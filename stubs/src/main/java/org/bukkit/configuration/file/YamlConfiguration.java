/*
 * Stand-in for the Bukkit API, not the real thing: values under paths whose parts, split at '.', name nested
 * sections. Reading and writing YAML are handed on to SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
	private Map<String, Object> root = new LinkedHashMap<>();

	/** The file's configuration, or an empty one when it is missing or unreadable. */
	public static YamlConfiguration loadConfiguration(File file){
		YamlConfiguration c = new YamlConfiguration();
		try{ c.load(new FileInputStream(file)); }
		catch(Exception e){ }
		return c;
	}
	@SuppressWarnings("unchecked")
	public void load(InputStream in) throws IOException {
		try(Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)){
			Object o = new Yaml().load(r);
			root = o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
		}
	}
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)){ new Yaml(options).dump(root, w); }
	}
	public Object get(String path){
		Object o = root;
		for(String key : path.split("\\.")) o = o instanceof Map ? ((Map<?, ?>) o).get(key) : null;
		return o;
	}
	@SuppressWarnings("unchecked")
	public void set(String path, Object value){
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for(int i = 0; i < keys.length - 1; i++){
			Object o = section.get(keys[i]);
			if(!(o instanceof Map)) section.put(keys[i], o = new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) o;
		}
		section.put(keys[keys.length - 1], value);
	}
	public boolean contains(String path){ return get(path) != null; }
	public String getString(String path){
		Object o = get(path);
		return o == null ? null : o.toString();
	}
	public boolean getBoolean(String path, boolean def){ return get(path) instanceof Boolean b ? b : def; }
	/** The keys of the top level, and with deep those inside nested sections too, as paths. */
	public Set<String> getKeys(boolean deep){
		Set<String> keys = new LinkedHashSet<>();
		addKeys(root, "", deep, keys);
		return keys;
	}
	private static void addKeys(Map<?, ?> section, String prefix, boolean deep, Set<String> keys){
		for(Map.Entry<?, ?> e : section.entrySet()){
			keys.add(prefix + e.getKey());
			if(deep && e.getValue() instanceof Map<?, ?> m) addKeys(m, prefix + e.getKey() + ".", deep, keys);
		}
	}
}
