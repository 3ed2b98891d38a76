/*
 * Stand-in for Yahoo's YQL web service (http://query.yahooapis.com/v1/public/yql,
 * retired in 2019), which Location and Weather query. A small HTTP server on
 * 127.0.0.1 that answers q=select <fields> from <table> where <key>="<value>"
 * (&format=json) from the tables of a JSON data file:
 *   { "<table>": { "<element>": [ rows ] } }, e.g. "geo.places": { "place": [...] }
 * A row matches when its <key> field equals the value; the free-text key "text"
 * is matched against the row's name, ignoring case.
 * Run: java yql.YQLServer data.json [port]; then YQL -u <the url it prints>.
 */
package yql;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class YQLServer {

	public static final String PATH = "/v1/public/yql";

	private static final Pattern SELECT = Pattern.compile(
			"select\\s+(.+?)\\s+from\\s+(\\S+)\\s+where\\s+(\\w+)\\s*=\\s*\"([^\"]*)\"\\s*",
			Pattern.CASE_INSENSITIVE);

	private final JSONObject tables;

	private YQLServer(JSONObject tables) {
		this.tables = tables;
	}

	/** Starts a server on 127.0.0.1:port (0 for any free port) answering from the data file. */
	public static HttpServer start(Path data, int port) throws IOException {
		YQLServer yql = new YQLServer(new JSONObject(Files.readString(data)));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, yql::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + PATH);
	}

	private void handle(HttpExchange ex) throws IOException {
		String q = null;
		String raw = ex.getRequestURI().getRawQuery();
		for (String param : raw == null ? new String[0] : raw.split("&")) {
			if (param.startsWith("q=")) {
				q = URLDecoder.decode(param.substring(2), StandardCharsets.UTF_8);
			}
		}
		Matcher m = SELECT.matcher(q == null ? "" : q);
		int status = 200;
		JSONObject answer;
		if (!m.matches() || !tables.has(m.group(2))) {
			status = 400;
			answer = new JSONObject().put("error", new JSONObject().put("description",
					q == null ? "No query" : "Query syntax error or no such table: " + q));
		} else {
			answer = new JSONObject().put("query", query(m.group(1), tables.getJSONObject(m.group(2)),
					m.group(3), m.group(4)));
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject query(String fields, JSONObject table, String key, String value) {
		String element = table.keys().next();
		JSONArray rows = table.getJSONArray(element);
		JSONArray found = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			boolean match = key.equals("text") ? value.equalsIgnoreCase(row.optString("name"))
					: value.equals(String.valueOf(row.opt(key)));
			if (match) {
				found.put(select(row, fields));
			}
		}
		JSONObject result = new JSONObject().put("count", found.length());
		// one row comes as an object, several as an array, none as null
		Object results = found.length() == 0 ? JSONObject.NULL
				: new JSONObject().put(element, found.length() == 1 ? found.get(0) : found);
		return result.put("results", results);
	}

	private static JSONObject select(JSONObject row, String fields) {
		if (fields.trim().equals("*")) {
			return row;
		}
		JSONObject out = new JSONObject();
		for (String field : fields.split(",")) {
			String[] path = field.trim().split("\\.", 2);
			Object o = row.opt(path[0]);
			if (o == null) {
				continue;
			}
			if (path.length == 2) {
				// a part of an element; the element's text alone ("content") becomes a plain value
				Object part = o instanceof JSONObject ? ((JSONObject) o).opt(path[1]) : null;
				if (part == null) {
					continue;
				}
				o = path[1].equals("content") ? part : new JSONObject().put(path[1], part);
			}
			out.put(path[0], o);
		}
		return out;
	}
}
