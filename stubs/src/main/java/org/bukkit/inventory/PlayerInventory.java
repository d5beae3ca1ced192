/* Stand-in for the Bukkit API, not the real thing: a player's 36 slots. */
package org.bukkit.inventory;

import java.util.StringJoiner;

import org.bukkit.Material;

public class PlayerInventory {
	private final ItemStack[] slots = new ItemStack[36];

	/** The first slot that holds nothing, or -1 when all are taken. */
	public int firstEmpty(){
		for(int i = 0; i < slots.length; i++) if(slots[i] == null) return i;
		return -1;
	}
	public void setItem(int slot, ItemStack item){ slots[slot] = item; }
	/** True when the slots hold at least that many of the material together. */
	public boolean contains(Material type, int amount){
		int total = 0;
		for(ItemStack s : slots) if(s != null && s.getType() == type) total += s.getAmount();
		return total >= amount;
	}
	/** Takes each stack's amount of its material from the slots in order, as far as they hold it. */
	public void removeItem(ItemStack... items){
		for(ItemStack item : items){
			int left = item.getAmount();
			for(int i = 0; i < slots.length && left > 0; i++){
				if(slots[i] == null || slots[i].getType() != item.getType()) continue;
				int taken = Math.min(left, slots[i].getAmount());
				left -= taken;
				slots[i] = taken == slots[i].getAmount() ? null : new ItemStack(item.getType(), slots[i].getAmount() - taken);
			}
		}
	}
	public String toString(){
		StringJoiner j = new StringJoiner(", ", "[", "]");
		for(int i = 0; i < slots.length; i++) if(slots[i] != null) j.add(i + ": " + slots[i]);
		return j.toString();
	}
}
