/*
 * Runs the Location, Weather and CoinbasePrices commands against two local HTTP servers, started
 * once for the class and fed from JSON files on the test class path. Each server is passed port 0,
 * and the port it actually bound is read back from its address. Preferences go to a temp folder,
 * so values saved with -s stay within this run; the tests share that state.
 */
package org.velreto.cmds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.velreto.Lines;

import com.sun.net.httpserver.HttpServer;

import coinbase.PriceServer;
import yql.YQLServer;

/** Location, Weather and CoinbasePrices against the YQL and Coinbase replacements on 127.0.0.1. */
@Timeout(60)
class NetworkCommandsTest {

	@TempDir
	static Path prefs;
	static HttpServer yql, coinbase;

	/**
	 * Resolves a resource on the test class path to a path on disk.
	 */
	static Path data(String name) throws Exception {
		return Paths.get(NetworkCommandsTest.class.getResource("/" + name).toURI());
	}

	@BeforeAll
	static void start() throws Exception {
		// Points file-based user preferences at the temp folder; this must be set before any
		// command reads them.
		System.setProperty("java.util.prefs.userRoot", prefs.toString());
		yql = YQLServer.start(data("yql.json"), 0);
		coinbase = PriceServer.start(data("coinbase.json"), 0);
		// The prices command takes its server address from this property, while YQL's address is
		// set through the YQL command itself with -u.
		System.setProperty("coinbase.url", "http://127.0.0.1:" + coinbase.getAddress().getPort());
		Lines.run("YQL -u http://127.0.0.1:" + yql.getAddress().getPort() + YQLServer.PATH);
	}

	@AfterAll
	static void stop() {
		yql.stop(0);
		coinbase.stop(0);
	}

	@Test
	void location() throws Exception {
		String out = Lines.run("Location Boston");
		assertTrue(out.contains("Name: Boston\ntimzone: America/New_York\nwoeid: 2367105\nlat: 42.358631\nlong: -71.056702"), out);
		assertTrue(Lines.run("Location Nowhere").contains("missing information for \"Nowhere\""));
		// -s saves the location, so a later Location with no argument shows it; with -z the
		// argument is a zip code, and the saved name is then Paris again.
		Lines.run("Location -s Paris");
		out = Lines.run("Location");
		assertTrue(out.contains("Name: Paris\nTime Zone: Europe/Paris\nwoeid: 615702"), out);
		Lines.run("Location -s -z 75001");
		out = Lines.run("Location");
		assertTrue(out.contains("Name: Paris\n") && out.contains("zip: 75001\n"), out);
	}

	@Test
	void weather() throws Exception {
		Lines.run("Location -s Boston");
		String out = Lines.run("Weather");
		assertTrue(out.startsWith("Yahoo! Weather for Boston, MA, US\tSunrise: 7:02 am Sunset: 4:12 pm Humidity: 61"), out);
		assertTrue(out.contains("High: 38            High: 41            High: 45"), out);
		// Limits the forecast to 2 days, so Thursday and Friday show and Saturday does not; the
		// property is cleared even if the command fails.
		System.setProperty("weather.forecast.days", "2");
		try {
			out = Lines.run("Weather Paris");
		} finally {
			System.clearProperty("weather.forecast.days");
		}
		assertTrue(out.contains("\nThu - 10 Dec 2026   Fri - 11 Dec 2026   \nHigh: 46            High: 48  "), out);
		assertFalse(out.contains("Sat"), out);
		// An unknown place gives no output at all.
		assertEquals("", Lines.run("Weather Atlantis"));
	}

	@Test
	void coinbasePrices() throws Exception {
		String out = Lines.run("CoinbasePrices");
		assertTrue(out.contains("Buy: $60,600.00 USD. Sell: $60,000.00 USD. Spot: $60,300.00 USD. (BTC).\n"), out);
		// Each price line ends in "USD. (", and there must be 8 of them.
		assertEquals(8, out.split("USD\\. \\(").length - 1, out);
		// -btc saves an amount held: 0.5 at a spot of $60,300.00 is worth $30,150.00; -c clears
		// it, so the worth no longer shows.
		Lines.run("CoinbasePrices -btc 0.5");
		out = Lines.run("CoinbasePrices -s");
		assertTrue(out.contains("(BTC). Owned: 0.5 Worth: $30,150.00.\n") && out.contains("Total worth: $30,150.00."), out);
		assertTrue(Lines.run("CoinbasePrices -btc").contains("missing amount of BTC"));
		Lines.run("CoinbasePrices -c");
		assertFalse(Lines.run("CoinbasePrices -s").contains("Worth"));
	}
}
