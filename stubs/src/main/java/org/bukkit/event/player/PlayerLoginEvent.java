/* Stand-in for the Bukkit API, not the real thing: the stand-in server refuses no login. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent {
	public enum Result { ALLOWED }

	private final Player player;

	public PlayerLoginEvent(Player player){ this.player = player; }
	public Player getPlayer(){ return player; }
	public Result getResult(){ return Result.ALLOWED; }
}
