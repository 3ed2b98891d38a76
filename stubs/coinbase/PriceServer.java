/*
 * Stand-in for Coinbase's price service (https://api.coinbase.com/v2/prices),
 * which CoinbasePrices queries. A small HTTP server on 127.0.0.1 that answers
 * GET /v2/prices/<BASE>-<CURRENCY>/<buy|sell|spot> from a JSON data file:
 *   { "BTC-USD": { "buy": "60600.00", "sell": "60000.00", "spot": "60300.00" }, ... }
 * Run: java coinbase.PriceServer prices.json [port]; then start HalfPipe with
 * -Dcoinbase.url=<the address it prints>.
 */
package coinbase;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PriceServer {

	private static final String PATH = "/v2/prices/";

	private final JSONObject prices;

	private PriceServer(JSONObject prices) {
		this.prices = prices;
	}

	/** Starts a server on 127.0.0.1:port (0 for any free port) answering from the data file. */
	public static HttpServer start(Path data, int port) throws IOException {
		PriceServer coinbase = new PriceServer(new JSONObject(Files.readString(data)));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, coinbase::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		// <BASE>-<CURRENCY>/<kind>
		String[] parts = ex.getRequestURI().getPath().substring(PATH.length()).split("/");
		JSONObject pair = parts.length == 2 ? prices.optJSONObject(parts[0]) : null;
		String amount = pair == null ? null : pair.optString(parts[1], null);
		int status = 200;
		JSONObject answer;
		if (amount == null) {
			status = 404;
			answer = new JSONObject().put("errors", new JSONArray().put(new JSONObject()
					.put("id", "not_found").put("message", "Invalid currency or price type")));
		} else {
			String[] names = parts[0].split("-");
			answer = new JSONObject().put("data", new JSONObject().put("base", names[0])
					.put("currency", names[names.length - 1]).put("amount", amount));
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
