/* Stand-in for the Bukkit API, not the real thing: the chat colours the plug-in uses. */
package org.bukkit;

public enum ChatColor {
	GREEN('a'), RED('c'), BLUE('9'), YELLOW('e');

	private final char code;

	ChatColor(char code){ this.code = code; }
	public String toString(){ return "\u00a7" + code; }
}
