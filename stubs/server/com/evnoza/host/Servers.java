// Replacement for the maker's servers, which can't be had here: one program serves every host
// the app names (stubs/hosts points them at 127.0.0.1), HTTP on port 80 and HTTPS on 443, from
// the data in stubs/data/servers.json. It does each function's work for real: pages, totals and
// prev/next of jokes, new averages from ratings, favourites, push registrations, subscriptions
// and messages kept in memory. checkSubscription is a licence check: it always refuses.
package com.evnoza.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {
	/** Each request as "host path?query" followed by " body" for a POST, oldest first. */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** Stored by the service host: registrations, subscriptions, messages, favourites. */
	public static final Map<String, String> registrations = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	public static final Map<String, Map<String, String>> subscriptions = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
	public static final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public static final Map<Long, Boolean> favourites = Collections.synchronizedMap(new HashMap<Long, Boolean>());

	/** While set, every request is dropped unanswered, as an unreachable server would. */
	public static volatile boolean down;
	/** The data file as loaded, which a test may change until the next reset. */
	public static JSONObject data;
	private static final List<JSONObject> jokes = new ArrayList<JSONObject>();
	private static final Random random = new Random();
	private static boolean started;

	private Servers() {}

	/** Starts both ports once per JVM and loads the data afresh. */
	public static synchronized void start() throws Exception {
		reset();
		if (started) return;
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", Servers::handle);
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		char[] pass = System.getProperty("servers.keystore.pass").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("servers.keystore"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", Servers::handle);
		https.start();
		started = true;
	}

	/** Back to the data file's state, with nothing received or stored. */
	public static synchronized void reset() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("servers.data"), "servers.json")), StandardCharsets.UTF_8));
		jokes.clear();
		JSONArray all = data.getJSONArray("jokes");
		for (int i = 0; i < all.length(); i++) jokes.add(all.getJSONObject(i));
		down = false;
		received.clear();
		registrations.clear();
		subscriptions.clear();
		messages.clear();
		favourites.clear();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		// The connection is still accepted, then closed with no reply, so a client fails on the
		// response rather than on connect.
		if (down) {
			exchange.close();
			return;
		}
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		received.add(host + " " + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
		Map<String, String> params = parse(query);
		params.putAll(parse(body));
		String reply;
		int status = 200;
		try {
			reply = answer(host, exchange.getRequestURI().getPath(), params);
		} catch (Exception e) {
			reply = null;
		}
		if (reply == null) {
			status = 404;
			reply = "{\"error\":\"Unknown request\"}";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.isEmpty()) return params;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static synchronized String answer(String host, String path, Map<String, String> p) throws JSONException {
		String func = p.get("func");
		if (path.equals("/kidsjokes.php") && host.equals("api.jokesapp.example")) return jokesApi(p);
		if (path.equals("/global.php") && "getReleaseNotes".equals(func)
				&& (host.equals("api.jokesapp.example") || host.equals("api.vendor.example"))) {
			String notes = data.getJSONObject("releaseNotes").optString(p.get("pckname"), null);
			return notes == null ? null : new JSONObject().put("notes", notes).toString();
		}
		if (path.equals("/ratings.php") && host.equals("api.ratings.example") && "getconfig".equals(func)) {
			JSONArray config = data.getJSONObject("ratingsConfig").optJSONArray(p.get("context"));
			return config == null ? null : config.toString();
		}
		if (path.equals("/global.php") && host.equals("api.subscriptions.example") && "checkSubscription".equals(func)) {
			return new JSONObject().put("reason", "Not subscribed").toString();
		}
		if (path.equals("/global.php") && host.equals("api.service.example")) return serviceApi(func, p);
		return null;
	}

	private static String jokesApi(Map<String, String> p) throws JSONException {
		String f = p.get("f");
		if ("appurl".equals(f)) return new JSONObject().put("appurl", data.getString("appurl")).toString();
		if ("random_joke".equals(f)) return new JSONObject().put("joke", full(jokes.get(random.nextInt(jokes.size())))).toString();
		if ("jokes".equals(f)) {
			List<JSONObject> list = list(p);
			int offset = p.containsKey("o") ? Integer.parseInt(p.get("o")) : 0;
			JSONArray page = new JSONArray();
			for (int i = offset; i < Math.min(offset + 16, list.size()); i++) {
				JSONObject joke = list.get(i);
				JSONObject row = new JSONObject().put("id", joke.getString("id")).put("title", joke.getString("title"))
						.put("rating", joke.getString("rating"));
				if (!p.containsKey("ids")) row.put("cid", joke.getString("cid"));
				page.put(row);
			}
			return new JSONObject().put("count", page.length()).put("total", list.size()).put("jokes", page).toString();
		}
		if ("joke".equals(f)) {
			List<JSONObject> list = list(p);
			long id = Long.parseLong(p.get("id"));
			JSONObject joke = find(id);
			if (joke == null) return new JSONObject().put("error", "No such joke").toString();
			int at = list.indexOf(joke);
			JSONObject full = full(joke);
			full.put("prev_id", at > 0 ? list.get(at - 1).getString("id") : "0");
			full.put("next_id", at >= 0 && at + 1 < list.size() ? list.get(at + 1).getString("id") : "0");
			return new JSONObject().put("joke", full).toString();
		}
		if ("urate".equals(f)) {
			JSONObject joke = find(Long.parseLong(p.get("id")));
			if (joke == null) return new JSONObject().put("error", "No such joke").toString();
			float r = Float.parseFloat(p.get("r"));
			float old = Float.parseFloat(p.get("or"));
			int votes = joke.getInt("votes");
			double sum = joke.getDouble("rating") * votes;
			if (old > 0) {
				sum += r - old;
			} else {
				sum += r;
				votes++;
			}
			joke.put("votes", votes).put("rating", Math.round(sum / votes * 100) / 100.0);
			return new JSONObject().put("updated_ratings",
					new JSONObject().put("rating", joke.getString("rating")).put("votes", joke.getString("votes"))).toString();
		}
		if ("ufav".equals(f)) {
			long id = Long.parseLong(p.get("id"));
			if (find(id) == null) return new JSONObject().put("error", "No such joke").toString();
			favourites.put(id, "on".equals(p.get("act")));
			return new JSONObject().put("status", "SUCCESS").toString();
		}
		return null;
	}

	/** The jokes of a category (cid) or an id list (ids, "3-7-12-"); none without either. */
	private static List<JSONObject> list(Map<String, String> p) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (p.containsKey("cid")) {
			for (JSONObject joke : jokes) if (joke.getString("cid").equals(p.get("cid"))) list.add(joke);
		} else if (p.containsKey("ids")) {
			for (String id : p.get("ids").split("-")) {
				JSONObject joke = id.isEmpty() ? null : find(Long.parseLong(id));
				if (joke != null) list.add(joke);
			}
		}
		return list;
	}

	private static JSONObject find(long id) throws JSONException {
		for (JSONObject joke : jokes) if (joke.getLong("id") == id) return joke;
		return null;
	}

	private static JSONObject full(JSONObject joke) throws JSONException {
		return new JSONObject().put("id", joke.getString("id")).put("title", joke.getString("title"))
				.put("material", joke.getString("material")).put("rating", joke.getString("rating"))
				.put("votes", joke.getString("votes"));
	}

	private static String serviceApi(String func, Map<String, String> p) throws JSONException {
		JSONObject ok = new JSONObject().put("status", "SUCCESS");
		if ("addNotificationRegistration".equals(func)) {
			registrations.put(p.get("gcmregid"), p.get("pckname"));
			return ok.toString();
		}
		if ("removeNotificationRegistration".equals(func)) {
			registrations.remove(p.get("gcmregid"));
			return ok.toString();
		}
		if ("addSubscription".equals(func)) {
			if (p.get("orderId") == null || p.get("orderId").isEmpty()) return new JSONObject().put("reason", "Missing orderId").toString();
			if (subscriptions.containsKey(p.get("orderId"))) {
				return new JSONObject().put("reason", "Subscription already exists").toString();
			}
			subscriptions.put(p.get("orderId"), p);
			return new JSONObject().put("subscription_id", subscriptions.size()).toString();
		}
		if ("checkSubscription".equals(func)) return new JSONObject().put("reason", "Not subscribed").toString();
		if ("updateSubscriptionWithAccountId".equals(func)) {
			Map<String, String> subscription = subscriptions.get(p.get("orderId"));
			if (subscription == null) return new JSONObject().put("reason", "No such subscription").toString();
			subscription.put("accountId", p.get("accountId"));
			return ok.toString();
		}
		if ("getFAQs".equals(func)) {
			JSONObject faqs = data.getJSONObject("faqs").optJSONObject(p.get("pckname"));
			return faqs == null ? new JSONObject().put("error", "No FAQs").toString() : new JSONObject().put("faqs", faqs).toString();
		}
		if ("contact".equals(func) || "rate_contact".equals(func)) {
			if (p.get("b") == null || p.get("b").trim().isEmpty()) {
				return new JSONObject().put("status", "ERROR").put("message", "A message needs a body").toString();
			}
			p.put("func", func);
			messages.add(p);
			return ok.toString();
		}
		return null;
	}
}
