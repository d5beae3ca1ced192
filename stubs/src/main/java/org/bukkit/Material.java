/* Stand-in for the Bukkit API, not the real thing: a short list of item materials. */
package org.bukkit;

public enum Material {
	DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT;

	/** The material of that name, in any case, or null when there is none. */
	public static Material matchMaterial(String name){
		try{ return valueOf(name.toUpperCase()); }
		catch(IllegalArgumentException e){ return null; }
	}
	public int getId(){ return ordinal(); }
}
