/*
 * Stand-in for the game's server (not the real server): a small HTTP server on this machine, at the
 * address that R.string.top_url names, answering the calls that the app makes, and serving the
 * files under img_url from a folder.
 *
 * - nativeConnection/getImageList: DATE (the newest file's date) and the FILES and VOICES (files
 *   under voice/) that changed after the updateDate posted, each as URL and DATE.
 * - nativeConnection/isInListDevice: {"Result":"1"} when the uuid hash that the request's user
 *   agent carries after "uuid=" is in listedDevices (the devices listed for hardware drawing),
 *   else {"Result":"0"}.
 * - nativeConnection/registToken: keeps the registration id posted for each uuid.
 * - nativeConnection/useGMemori: "0,<left>" when the G memory asked for is left, else "1" (also
 *   for a count below 0, which the app sends when it has none).
 * - nativeConnection/remainGMemori: the G memory left.
 * - nativeConnection/log: keeps the value posted.
 * - quest/battle: a battle JSON with the G memory left.
 * - img_url paths: the file from the folder; a file that was listed at start but is gone answers
 *   500, any other unknown path 404.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {

	private final HttpServer server;
	private final String topPath;
	private final String imgUrl;
	private final String imgPath;
	private final File folder;
	/** The files held at start, by path under the folder, with their dates. */
	private final Map<String, String> listed = new TreeMap<String, String>();
	private int gMemory;

	/** Registration ids by the uuid they were posted with. */
	public final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
	/** The uuid hashes of the devices listed for hardware drawing. */
	public final Set<String> listedDevices = ConcurrentHashMap.newKeySet();
	/** Values posted to nativeConnection/log, in order. */
	public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

	public GameServer(String topUrl, String imgUrl, File folder, int gMemory) throws IOException {
		URI top = URI.create(topUrl);
		this.topPath = top.getPath();
		this.imgUrl = imgUrl;
		this.imgPath = URI.create(imgUrl).getPath();
		this.folder = folder.getCanonicalFile();
		this.gMemory = gMemory;
		list(this.folder, "");
		server = HttpServer.create(new InetSocketAddress(top.getHost(), top.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void list(File dir, String prefix) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (File child : children) {
			if (child.isDirectory()) {
				list(child, prefix + child.getName() + "/");
			} else {
				listed.put(prefix + child.getName(), format.format(new Date(child.lastModified())));
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		Map<String, String> form = readForm(exchange);
		if (path.startsWith(imgPath)) {
			serveFile(exchange, path.substring(imgPath.length()));
		} else if (!path.startsWith(topPath)) {
			send(exchange, 404, "");
		} else {
			answer(exchange, path.substring(topPath.length()), form);
		}
	}

	private void answer(HttpExchange exchange, String call, Map<String, String> form) throws IOException {
		switch (call) {
		case "nativeConnection/getImageList":
			send(exchange, 200, imageList(form.getOrDefault("updateDate", "")));
			break;
		case "nativeConnection/isInListDevice":
			boolean inList = listedDevices.contains(uuid(exchange.getRequestHeaders().getFirst("User-Agent")));
			send(exchange, 200, "{\"Result\":\"" + (inList ? "1" : "0") + "\"}");
			break;
		case "nativeConnection/registToken":
			registrations.put(form.getOrDefault("uuid", ""), form.getOrDefault("registrationId", ""));
			send(exchange, 200, "0");
			break;
		case "nativeConnection/useGMemori":
			send(exchange, 200, useGMemory(Integer.parseInt(form.getOrDefault("g_memory", "0"))));
			break;
		case "nativeConnection/remainGMemori":
			send(exchange, 200, String.valueOf(remainingGMemory()));
			break;
		case "nativeConnection/log":
			logs.add(form.get("value"));
			send(exchange, 200, "0");
			break;
		case "quest/battle":
			send(exchange, 200, battle(exchange.getRequestURI().getQuery()));
			break;
		case "":
			send(exchange, 200, "<html><body><a href=\"quest/battle?quest_id=1\">quest</a></body></html>");
			break;
		default:
			send(exchange, 404, "");
			break;
		}
	}

	private synchronized String useGMemory(int spend) {
		if (spend < 0 || spend > gMemory) {
			return "1";
		}
		gMemory -= spend;
		return "0," + gMemory;
	}

	/** The part of a user agent between "uuid=" and the next ";", or "" when it has none. */
	private static String uuid(String userAgent) {
		int start = userAgent == null ? -1 : userAgent.indexOf("uuid=");
		if (start < 0) {
			return "";
		}
		int end = userAgent.indexOf(';', start);
		return userAgent.substring(start + 5, end < 0 ? userAgent.length() : end);
	}

	private synchronized int remainingGMemory() {
		return gMemory;
	}

	private String imageList(String updateDate) {
		StringBuilder files = new StringBuilder();
		StringBuilder voices = new StringBuilder();
		String newest = "";
		for (Map.Entry<String, String> file : listed.entrySet()) {
			if (file.getValue().compareTo(newest) > 0) {
				newest = file.getValue();
			}
			if (file.getValue().compareTo(updateDate) <= 0) {
				continue;
			}
			StringBuilder to = file.getKey().startsWith("voice/") ? voices : files;
			to.append(to.length() == 0 ? "" : ",").append("{\"URL\":\"").append(imgUrl).append(file.getKey())
					.append("\",\"DATE\":\"").append(file.getValue()).append("\"}");
		}
		return "{\"DATE\":\"" + newest + "\",\"FILES\":[" + files + "],\"VOICES\":[" + voices + "]}";
	}

	private String battle(String query) {
		return "{\"quest\":\"" + (query == null ? "" : query) + "\",\"game_mode\":\"0\",\"g_memory\":\""
				+ remainingGMemory() + "\",\"g_consume\":\"1\",\"start_hp\":\"100\",\"log_flag\":\"1\","
				+ "\"m_friend_party\":[{\"card_id\":\"1001\",\"attr\":\"1\",\"hp\":\"100\",\"ap\":\"20\",\"type\":\"1\"}],"
				+ "\"m_game_stage\":[{\"id\":\"1\",\"stage_no\":\"1\"}],"
				+ "\"t_enemy_on_stage\":[{\"id\":\"1\",\"enemy_id\":\"2001\"}]}";
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		File file = new File(folder, name).getCanonicalFile();
		if (file.getPath().startsWith(folder.getPath() + File.separator) && file.isFile()) {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} else {
			send(exchange, listed.containsKey(name) ? 500 : 404, "");
		}
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(body);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
