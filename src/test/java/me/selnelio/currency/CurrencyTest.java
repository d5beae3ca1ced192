/*
 * Runs the MultiCurrency plug-in end to end. Each test starts a Server on the compiled classes
 * with a fresh plugins folder, types console lines through run, and checks both the captured
 * output and the YAML files the plug-in writes. Most tests begin from the state that gold builds.
 * enableHere and the PropertyManager test call the plug-in's classes directly instead. Balances
 * are read back from <currency>.yml, keyed by player name.
 */
package me.selnelio.currency;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CurrencyTest {
	/**
	 * A new folder for each test, so no currency or balance carries over between tests.
	 */
	@TempDir File dir;
	/**
	 * Player lines arrive prefixed with "[name] ", while console lines have no prefix.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	/** Starts the stand-in server on the built plug-in with dir as its plugins folder. */
	void start() throws Exception {
		server = new Server(new PrintStream(out, true));
		// load reads plugin.yml and creates the main class through a class loader that looks in
		// its own classes first. The data folder becomes dir plus the name from plugin.yml, which
		// file() takes to be MultiCurrency.
		server.load(new File("target/classes"), dir);
	}
	/** A started server with gold (gold ingots at 1 : 3), Bob holding 6 gold and Ann online. */
	void gold() throws Exception {
		start();
		// Bob's 2 ingots land in slot 0. Converting both at rate 3 gives a 6.0 gold balance and
		// leaves slot 0 empty, which later slot and balance checks count on.
		run("/create gold gold_ingot", "/exchange gold 3", "login Bob multicurrency.pay multicurrency.info multicurrency.convert",
			"login Ann multicurrency.pay", "/eco give Bob gold 2", "Bob /convert gold 2");
	}
	/** Types the console lines and returns what they printed. */
	String run(String... lines){
		// Clearing first means each result holds only the output of these lines.
		out.reset();
		for(String line : lines) server.line(line);
		return out.toString().trim();
	}
	/**
	 * A missing file loads as an empty configuration, so balance then returns null instead of
	 * throwing.
	 */
	YamlConfiguration file(String name){ return YamlConfiguration.loadConfiguration(new File(dir, "MultiCurrency/" + name)); }
	String balance(String currency, String player){ return file(currency + ".yml").getString(player); }
	/** Enables a Currency of the test's own class loader, for calling CurrencyList directly. */
	void enableHere() throws Exception {
		// Handing the instance straight to enable skips load's class loader, so the static
		// CurrencyList that the plug-in fills is the one this test calls.
		new Server(new PrintStream(out)).enable(new Currency(), new File(dir, "MultiCurrency"));
		CurrencyList.addCurrency("Gold", "GOLD_INGOT");
		CurrencyList.addCurrency("gems", "DIAMOND");
	}

	@Test void startWritesTheDefaultsAndARestartFindsCurrenciesAndBalances() throws Exception {
		gold();
		YamlConfiguration config = file("config.yml");
		assertEquals("You don't have permissions to do this.", config.getString("noPermsMessage"));
		// Because the default is true, a false result shows the key was written as false rather
		// than left out.
		assertFalse(config.getBoolean("requirePermsForEachCurrency", true));
		assertEquals("not having permissions for this currency.", config.getString("unableToGetCurrencyMessage"));
		// "stop" only returns false, and server.stop then calls onDisable. start builds a new
		// server over the same dir, so only the files carry state across the restart.
		assertFalse(server.line("stop"));
		server.stop();
		start();
		// Element 0 is the "Bob logged in" echo, so element 1 is the balance reply.
		assertEquals("[Bob] \u00a7a[MultiCurrency] You have 6.0 gold. gold is traded in GOLD_INGOT at a 1 : 3.0 exchange rate.",
			run("login Bob multicurrency.info", "Bob /money gold").split("\n")[1]);
	}
	@Test void createAddsTheCurrencyWithItsFileAndRefusesAnUnknownMaterial() throws Exception {
		start();
		assertEquals("\u00a79Created Currency: gold with item: GOLD_INGOT", run("/create Gold gold_ingot"));
		// The currency name is stored lower-cased, while the material is kept as typed and
		// upper-cased only in the message.
		assertEquals("gold_ingot", file("currencyList.yml").getString("gold"));
		assertTrue(new File(dir, "MultiCurrency/gold.yml").exists());
		assertTrue(run("/create tin tin_ingot").startsWith("\u00a7cThere is no material by the name of tin_ingot."));
		assertFalse(file("currencyList.yml").contains("tin"));
	}
	@Test void ecoGivePutsAStackIntoTheFirstEmptySlot() throws Exception {
		gold();
		assertEquals("\u00a7a[MultiCurrency] Added the specified items to the player's inventory.", run("/eco give Bob gold 5"));
		assertEquals("Bob's inventory: [0: GOLD_INGOT x 5]", run("inv Bob"));
		assertEquals("\u00a7c[MultiCurrency] No matching player is online.", run("/eco give Zed gold 5"));
		assertEquals("\u00a7c[MultiCurrency] That's not a valid sub-command of the eco command!", run("/eco take Bob gold 5"));
		assertEquals("/eco <give|add|rm|remove> <player> <currency> <amount>", run("/eco give Bob tin 5"));
		// Slot 0 already holds the 5 above, so 35 single adds fill slots 1 to 35 and all 36 slots
		// are taken.
		for(int i = 1; i < 36; i++) run("/eco add Bob gold 1");
		assertEquals("\u00a7c[MultiCurrency] There is no space in that player's inventory.", run("/eco add Bob gold 1"));
	}
	@Test void ecoRemoveTakesExactlyTheAmountAcrossSlots() throws Exception {
		gold();
		run("/eco give Bob gold 5", "/eco give Bob gold 5");
		// 7 is taken as 5 from slot 0, emptying it, plus 2 from slot 1, leaving 3 there. The later
		// request for 4 exceeds those 3.
		assertEquals("\u00a7a[MultiCurrency] Removed the specified items from the player's inventory.", run("/eco rm Bob gold 7"));
		assertEquals("Bob's inventory: [1: GOLD_INGOT x 3]", run("inv Bob"));
		assertEquals("\u00a7c[MultiCurrency] That player doesn't have those items!", run("/eco remove Bob gold 4"));
	}
	@Test void exchangeStoresTheRate() throws Exception {
		gold();
		assertEquals("\u00a7a[MultiCurrency] Set gold exchange rate to 2.5", run("/exchange gold 2.5"));
		assertEquals("2.5", file("gold.yml").getString("Exchange"));
		for(String line : new String[]{ "/exchange gold x", "/exchange tin 4" })
			assertEquals("/exchange <currency> <rate>", run(line), line);
	}
	@Test void removeNullsTheNamedOrTheLargestCurrency() throws Exception {
		start();
		// With no currency created yet, only the usage prints after the login echo.
		assertEquals("Bob logged in\n/remove [currency] <player>", run("login Bob", "/remove Bob"));
		gold();
		assertEquals("/remove [currency] <player>", run("/remove tin Bob"));
		// Bob ends up with 1.0 silver against 6.0 gold, so the remove without a currency picks
		// gold and leaves silver alone.
		run("/create silver iron_ingot", "/eco give Bob silver 1", "Bob /convert silver");
		assertEquals("\u00a7a[MultiCurrency] Nulled Bob's account for his maximum currency, which was gold", run("/remove Bob"));
		assertEquals("0.0", balance("gold", "Bob"));
		assertEquals("1.0", balance("silver", "Bob"));
		run("/remove silver Bob");
		assertEquals("0.0", balance("silver", "Bob"));
	}
	@Test void payMovesTheAmountAndTellsBoth() throws Exception {
		gold();
		assertEquals("[Bob] \u00a7eYou paid Ann 4.0 gold\n[Ann] \u00a7eYou recieved 4.0 gold from Bob", run("Bob /pay Ann 4 gold"));
		assertEquals("2.0", balance("gold", "Bob"));
		assertEquals("4.0", balance("gold", "Ann"));
	}
	@Test void payRefusesANonPositiveAmountAnOfflineReceiverAndTooLittleMoney() throws Exception {
		gold();
		// Each case returns the usage and moves nothing: zero, a non-number, an offline receiver,
		// and 7 against a 6.0 balance.
		for(String line : new String[]{ "Bob /pay Ann 0 gold", "Bob /pay Ann x gold", "Bob /pay Zed 1 gold", "Bob /pay Ann 7 gold" })
			assertEquals("[Bob] /pay <player> <amount> <currency>", run(line), line);
		assertEquals("6.0", balance("gold", "Bob"));
		assertEquals("0.0", balance("gold", "Ann"));
	}
	@Test void payNeedsTheReceiversCurrencyPermissionWhenConfigured() throws Exception {
		new File(dir, "MultiCurrency").mkdirs();
		// Written before gold(), so the plug-in reads these settings when enabled instead of
		// writing its defaults.
		Files.writeString(new File(dir, "MultiCurrency/config.yml").toPath(), "noPermsMessage: No.\nrequirePermsForEachCurrency: true\nunableToGetCurrencyMessage: no gold.\n");
		gold();
		assertEquals("[Bob] \u00a7c[MultiCurrency] They are unable to recieve gold, due to no gold.\n[Ann] \u00a7c[MultiCurrency] You are unable to recieve gold, due to no gold.",
			run("Bob /pay Ann 1 gold"));
		// Logging in again replaces Ann's entry in the server's player map with one that holds the
		// new permission.
		run("login Ann multicurrency.obtain.gold");
		assertTrue(run("Bob /pay Ann 1 gold").startsWith("[Bob] \u00a7eYou paid Ann 1.0 gold"));
	}
	@Test void moneyShowsBalanceMaterialAndRateAndTheUsageForAnUnknownCurrency() throws Exception {
		gold();
		assertEquals("[Bob] \u00a7a[MultiCurrency] You have 6.0 gold. gold is traded in GOLD_INGOT at a 1 : 3.0 exchange rate.", run("Bob /money Gold"));
		assertEquals("[Bob] /money <currency>", run("Bob /money tin"));
	}
	@Test void convertTakesTheItemsAndAddsAmountTimesRate() throws Exception {
		gold();
		// Without an amount one ingot is converted: 6 + 1 × 3 = 9.0, leaving 2 of the 3 in slot 0.
		// Converting 3 afterwards fails because only 2 are held.
		run("/eco give Bob gold 3", "Bob /convert gold");
		assertEquals("9.0", balance("gold", "Bob"));
		assertEquals("Bob's inventory: [0: GOLD_INGOT x 2]", run("inv Bob"));
		assertEquals("[Bob] /convert <currency> [amount]", run("Bob /convert gold 3"));
	}
	@Test void loginOpensAZeroBalanceInEveryCurrency() throws Exception {
		start();
		run("/create gold gold_ingot", "/create gems diamond", "login Cid");
		assertEquals("0.0", balance("gold", "Cid"));
		assertEquals("0.0", balance("gems", "Cid"));
	}
	@Test void playersLackingPermissionAreDeniedAndTheConsoleMustBeInGame() throws Exception {
		gold();
		run("login Eve");
		// Eve holds no permission, so every command is refused. The console passes any permission
		// check but is refused the player-only commands.
		for(String cmd : new String[]{ "/create tin diamond", "/eco give Bob gold 1", "/exchange gold 1", "/remove Bob", "/pay Bob 1 gold", "/money gold", "/convert gold" })
			assertEquals("[Eve] \u00a7cYou don't have permissions to do this.", run("Eve " + cmd), cmd);
		for(String cmd : new String[]{ "/pay Bob 1 gold", "/money gold", "/convert gold" })
			assertEquals("\u00a7c[MultiCurrency] You must be ingame to use these commands.", run(cmd), cmd);
	}
	@Test void theApiReadsAndChangesBalancesAndRates() throws Exception {
		enableHere();
		assertEquals(Set.of("gold", "gems"), CurrencyList.getAllCurrencys());
		// Lookup ignores case and returns the material lower-cased; an unknown currency gives
		// "NONE".
		assertEquals("gold_ingot", CurrencyList.getConvertMaterial("GOLD"));
		assertEquals("NONE", CurrencyList.getConvertMaterial("tin"));
		CurrencyList.setExchangeRate("gold", 2);
		assertEquals(2, CurrencyList.getExchangeRate("gold"));
		CurrencyList.setValue("gold", "Bob", 10);
		assertTrue(CurrencyList.add("Bob", 5, "gold"));
		CurrencyList.subtract("Bob", 3, "gold");
		CurrencyList.multiply("Bob", 2, "gold");
		CurrencyList.divide("Bob", 4, "gold");
		// Traced: 10 + 5 = 15, 15 − 3 = 12, 12 × 2 = 24, 24 ÷ 4 = 6.
		assertEquals(6, CurrencyList.getValue("gold", "Bob"));
		assertTrue(CurrencyList.hasEnough("Bob", 6, "gold") && CurrencyList.hasOver("Bob", 5, "gold") && CurrencyList.hasUnder("Bob", 7, "gold"));
		// hasOver is strict, so 6 is not over 6.
		assertFalse(CurrencyList.hasOver("Bob", 6, "gold") || CurrencyList.isNegative("Bob", "gold"));
		CurrencyList.remove("Bob", "gold");
		assertEquals("0.0", balance("gold", "Bob"));
		// An unknown currency reads as -1.
		assertEquals(-1, CurrencyList.getValue("tin", "Bob"));
	}
	@Test void withoutACurrencyTheLargestBalanceIsUsedEvenWhenNegative() throws Exception {
		enableHere();
		CurrencyList.setValue("gems", "Bob", -5);
		CurrencyList.setValue("gold", "Bob", -2);
		// -2 is larger than -5, so gold counts as the largest even though both are negative.
		assertEquals("gold", CurrencyList.maxCurrency("Bob")[0]);
		assertTrue(CurrencyList.isNegative("Bob"));
		CurrencyList.add("Bob", 10);
		CurrencyList.multiply("Bob", 3);
		CurrencyList.divide("Bob", 2);
		CurrencyList.subtract("Bob", 2);
		// Every step changes gold, which stays the largest: -2 + 10 = 8, 8 × 3 = 24, 24 ÷ 2 = 12,
		// 12 − 2 = 10.
		assertEquals(10, CurrencyList.getValue("gold", "Bob"));
		assertTrue(CurrencyList.hasEnough("Bob", 10) && CurrencyList.hasOver("Bob", 9) && CurrencyList.hasUnder("Bob", 11));
		CurrencyList.remove("Bob");
		assertEquals(0, CurrencyList.getValue("gold", "Bob"));
		// Only the largest balance is zeroed; gems keeps its -5.
		assertEquals(-5, CurrencyList.getValue("gems", "Bob"));
	}
	@Test void propertyManagerStoresDefaultsAndRoundTripsValues() throws Exception {
		Currency plugin = new Currency();
		// No server is needed here. The data folder is dir itself, so t.yml is written at
		// dir/t.yml.
		plugin.init(null, dir);
		PropertyManager properties = new PropertyManager("t.yml", plugin, "t");
		assertEquals("x", properties.getStringProperty("a", "x"));
		properties.setBooleanProperty("b", true);
		properties.setDoubleProperty("d", 2.5);
		PropertyManager again = new PropertyManager("t.yml", plugin, "t");
		// hasStringProperty("a") holds because reading with a default also stored "x".
		assertTrue(again.hasStringProperty("a") && again.getBooleanProperty("b", false));
		assertEquals(2.5, again.getDoubleProperty("d", 0));
		assertEquals(Set.of("a", "b", "d"), again.listProperties().keySet());
		Files.writeString(new File(dir, "bad.yml").toPath(), "Bob: [12.0\n");
		new PropertyManager("bad.yml", plugin, "t");
		// A file that fails to parse is left exactly as it was.
		assertEquals("Bob: [12.0\n", Files.readString(new File(dir, "bad.yml").toPath()));
		new File(dir, "dir.yml").mkdir();
		// A directory sits where the file should be; the test passes only if setDoubleProperty
		// lets no exception escape.
		new PropertyManager("dir.yml", plugin, "t").setDoubleProperty("d", 1);
	}
}
