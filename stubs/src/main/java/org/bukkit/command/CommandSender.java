/* Stand-in for the Bukkit API, not the real thing: as itself, the server's console, which has every permission. */
package org.bukkit.command;

import java.io.PrintStream;

public class CommandSender {
	private final PrintStream out;
	private final String prefix;

	public CommandSender(PrintStream out, String prefix){
		this.out = out;
		this.prefix = prefix;
	}
	public void sendMessage(String message){ out.println(prefix + message); }
	public boolean hasPermission(String permission){ return true; }
}
