package com.evvalio.appinbox.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the inbox web service at AppInBoxWS.WS_BASE_URL, which can't be had here: a small
 * HTTP server on loopback that answers the form-encoded POSTs the SDK sends under /webservice/.
 * Its apps, plans and messages come from a data file (stubs/messages.json, messages listed in id
 * order); users, read marks, replies and flags live in memory.
 *
 * Run: mvn -q compile exec:java -Dexec.args="8080 stubs/messages.json"
 */
public class InboxWebService implements HttpHandler {

	private static final String PATH = "/webservice/";

	private final HttpServer server;
	private final JSONObject apps;
	private final Map<String, User> users = new HashMap<String, User>();
	/** Every request as it came: its endpoint under "endpoint", then its parameters. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static class User {
		final JSONObject app;
		final Set<String> read = new HashSet<String>();
		final List<String> replies = new ArrayList<String>();
		boolean optOut;
		String notificationPreference = "1";

		User(JSONObject app) {
			this.app = app;
		}
	}

	public InboxWebService(int port, String dataFile) throws IOException, JSONException {
		apps = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8")).getJSONObject("apps");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : read(exchange.getRequestBody()).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String endpoint = exchange.getRequestURI().getPath().substring(PATH.length());
		Map<String, String> request = new HashMap<String, String>(params);
		request.put("endpoint", endpoint);
		requests.add(request);

		JSONObject answer;
		try {
			answer = answer(endpoint, params);
		} catch (JSONException e) {
			answer = null;
		}
		byte[] body = answer == null ? new byte[0] : answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JSONObject answer(String endpoint, Map<String, String> params) throws JSONException {
		if (endpoint.equals("registeruser")) {
			JSONObject app = apps.optJSONObject(String.valueOf(params.get("appid")));
			if (app == null) {
				return failure("Unknown app");
			}
			String userId = String.valueOf(users.size() + 1);
			users.put(userId, new User(app));
			return success().put("user_id", userId);
		}

		User user = users.get(params.get("user_id"));
		if (user == null) {
			return failure("Unknown user");
		}
		if (endpoint.equals("get_messages")) {
			long after = -1;
			try {
				after = Long.parseLong(params.get("last_message_id"));
			} catch (NumberFormatException e) {}
			JSONArray all = user.app.getJSONArray("messages");
			JSONArray messages = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject message = new JSONObject(all.getJSONObject(i).toString());
				if (Long.parseLong(message.getString("id")) > after) {
					if (user.read.contains(message.getString("id"))) {
						message.put("is_read", true);
					}
					messages.put(message);
				}
			}
			return success().put("messages", messages).put("unread_count", unreadCount(user))
					.put("pricing_plan", user.app.getString("pricing_plan"))
					.put("everbadge_api_key", user.app.getString("everbadge_api_key"))
					.put("app_category_id", user.app.getString("app_category_id"))
					.put("content_rating", user.app.getString("content_rating"));
		} else if (endpoint.equals("markasread")) {
			user.read.add(params.get("message_id"));
			return success().put("unread_count", unreadCount(user));
		} else if (endpoint.equals("reply_message")) {
			String body = params.get("body");
			if (body == null || body.trim().isEmpty()) {
				return failure("The reply is empty");
			}
			user.replies.add(body);
			return success().put("message", "Your reply has been sent");
		} else if (endpoint.equals("set_opt_out") || endpoint.equals("reset_opt_out")) {
			user.optOut = endpoint.equals("set_opt_out");
			return success();
		} else if (endpoint.equals("save_notification_preference")) {
			user.notificationPreference = params.get("notification_preference");
			return success();
		}
		return null;
	}

	/** How many of that user's messages are not read yet. */
	public synchronized int unreadCount(String userId) throws JSONException {
		return unreadCount(users.get(userId));
	}

	private int unreadCount(User user) throws JSONException {
		JSONArray all = user.app.getJSONArray("messages");
		int count = 0;
		for (int i = 0; i < all.length(); i++) {
			if (!user.read.contains(all.getJSONObject(i).getString("id"))) {
				count++;
			}
		}
		return count;
	}

	private static JSONObject success() throws JSONException {
		return new JSONObject().put("success", 1);
	}

	private static JSONObject failure(String message) throws JSONException {
		return new JSONObject().put("success", 0).put("error_message", message);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String dataFile = args.length > 1 ? args[1] : "stubs/messages.json";
		InboxWebService service = new InboxWebService(port, dataFile);
		System.out.println("Inbox web service at " + service.baseUrl() + " with " + dataFile);
	}
}
