/* Stand-in for the Bukkit API, not the real thing: the plug-in reads nothing from a command but its label. */
package org.bukkit.command;

public class Command {
}
