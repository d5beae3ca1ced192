/*
 * Static registry of currencies. currencyList.yml maps each lowercase currency name to its
 * material name. Each currency has its own PropertyManager file that holds player balances keyed
 * by name, plus an "Exchange" rate. setPlugin must be called before loadAll or addCurrency, since
 * both read currencyList. All arithmetic reduces to add. Overloads without a currency act on the
 * player's largest balance as chosen by maxCurrency.
 */
package me.selnelio.currency;

import java.util.HashMap;
import java.util.Set;

public class CurrencyList {
	private static Currency plugin = null;
	private static HashMap<String, PropertyManager> currencies = new HashMap<>();
	private static PropertyManager currencyList;
	
	public static void loadAll(){
		for(String s : currencyList.listProperties().keySet()){
			currencies.put(s, new PropertyManager(s + ".yml", plugin, "MultiCurrency: " + s));
			System.out.println("Loaded Currency: " + s);
		}
	}
	public static void setPlugin(Currency plug){
		plugin = plug;
		currencyList = new PropertyManager("currencyList.yml", plugin, "MultiCurrency: Currency List");
	}
	/**
	 * An unloaded currency throws NullPointerException, which is returned as -1. Reading a missing
	 * player writes 0 for them and saves the file.
	 */
	public static double getValue(String currency, String name){ try{ return currencies.get(currency.toLowerCase()).getDoubleProperty(name, 0); } catch(NullPointerException npe){ return -1; } }
	public static void addCurrency(String currencyName, String itemConvert){
		// Stores the mapping only if the name is absent, so an existing currency keeps its
		// material. The map is then rebuilt from disk for every currency.
		currencyList.getStringProperty(currencyName.toLowerCase(), itemConvert.toLowerCase());
		currencies = new HashMap<>();
                loadAll();
	}
	public static void setValue(String currency, String name, double value){ currencies.get(currency.toLowerCase()).setDoubleProperty(name, value); }
	public static Set<String> getAllCurrencys(){ return currencies.keySet(); }
	/**
	 * "NONE" is the sentinel for an unknown currency.
	 */
	public static String getConvertMaterial(String currencyName){
		if(currencyList.hasStringProperty(currencyName.toLowerCase()))
			return currencyList.getStringProperty(currencyName.toLowerCase(), "");
		return "NONE";
	}
	public static void setExchangeRate(String currency, double value){ currencies.get(currency.toLowerCase()).setDoubleProperty("Exchange", value); }
	/**
	 * The first read writes a default rate of 1 to the currency file.
	 */
	public static double getExchangeRate(String currency) { return currencies.get(currency.toLowerCase()).getDoubleProperty("Exchange", 1); }
	public static boolean add(String name, double amount){ return add(name, amount, (String) maxCurrency(name)[0]); }
	public static boolean add(String name, double amount, String currency){
		double temp = getValue(currency, name);
		setValue(currency, name, getValue(currency, name) + amount);
		// Reads the balance three times and reports whether the stored result equals the old value
		// plus amount.
		return getValue(currency, name) == (temp + amount);
	}
	public static boolean subtract(String name, double amount){ return add(name, -1 * amount); }
	public static boolean subtract(String name, double amount, String currency){ return add(name, -1 * amount, currency); }
	public static boolean multiply(String name, double amount){ return multiply(name, amount, (String) maxCurrency(name)[0]); }
	/**
	 * Scales by adding the difference. A balance of 8 with factor 0.5 adds -4, leaving 4, and
	 * factor 0 cancels the whole balance.
	 */
	public static boolean multiply(String name, double amount, String currency){ return add(name, (amount - 1) * getValue(currency, name), currency); }
	public static boolean divide(String name, double amount){ return multiply(name, 1 / amount); }
	public static boolean divide(String name, double amount, String currency){ return multiply(name, 1 / amount, currency); }
	public static boolean hasEnough(String name, double amount){ return hasEnough(name, amount, (String) maxCurrency(name)[0]); }
	public static boolean hasEnough(String name, double amount, String currency){ return getValue(currency, name) >= amount; }
	public static boolean hasOver(String name, double amount){ return hasOver(name, amount, (String) maxCurrency(name)[0]); }
	public static boolean hasOver(String name, double amount, String currency){ return getValue(currency, name) > amount; }
	public static boolean hasUnder(String name, double amount){ return hasUnder(name, amount, (String) maxCurrency(name)[0]); }
	public static boolean hasUnder(String name, double amount, String currency){ return getValue(currency, name) < amount; }
	public static boolean isNegative(String name){ return hasUnder(name, 0); }
	public static boolean isNegative(String name, String currency){ return hasUnder(name, 0, currency); }
	public static boolean remove(String name){ return multiply(name, 0); }
	public static boolean remove(String name, String currency){ return multiply(name, 0, currency); }
	
	/*
	 * Returns the currency with the most money and that amount
	 * 
	 * @param String name
	 */
	public static Object[] maxCurrency(String name){
		// With no currencies loaded, the method returns {null, 0.0}.
		String cur = null;
		double amount = 0;
		for(String str : getAllCurrencys()){
			// The cur == null test makes the first currency visited the starting pick even when
			// its balance is 0 or negative. Ties keep the one seen first in HashMap order. With
			// gold 3 and silver 7 the result is {"silver", 7.0}.
			if(getValue(str, name) > amount || cur == null){ amount = getValue(str, name); cur = str; }
		}
		return new Object[]{cur, amount};
	}
}
