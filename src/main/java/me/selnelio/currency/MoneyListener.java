/*
 * On each allowed login, reads the player's balance in every loaded currency, which writes a 0
 * entry wherever the player has none yet. A NullPointerException ends the loop.
 */
package me.selnelio.currency;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class MoneyListener implements Listener {
	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent event){
		if(event.getResult() == PlayerLoginEvent.Result.ALLOWED){
			try {
				for(String key : CurrencyList.getAllCurrencys()){
					CurrencyList.getValue(key, event.getPlayer().getName());
				}
			}
                        catch(NullPointerException npe){return;}
		}
	}
}
