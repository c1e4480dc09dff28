/*
 * Serves update checks from a map of newest versions: the handler parses the raw query with form,
 * uses compare to see whether the newest version is above the asked one, and writes the reply with
 * answer, which RemoteServer's handlers also use.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the vendor's update server. It is told the newest version of each app when
 * started, and answers /gpro/update_check.php?app_name=..&app_version=.. with UPDATE_AVAILABLE
 * and MESSAGE lines.
 * Usage: UpdateServer PORT APP=VERSION...
 */
public class UpdateServer {

	public static HttpServer start(int port, Map<String, String> newestVersions) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/gpro/update_check.php", exchange -> {
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			String app = query.getOrDefault("app_name", "");
			String version = query.getOrDefault("app_version", "");
			String newest = newestVersions.get(app);
			if (newest != null && compare(newest, version) > 0)
				answer(exchange, 200, "UPDATE_AVAILABLE=yes\nMESSAGE=Version " + newest + " of " + app + " is available\n");
			else
				answer(exchange, 200, "UPDATE_AVAILABLE=no\nMESSAGE=" + app + " " + version + " is up to date\n");
		});
		server.start();
		return server;
	}

	/** Compares dotted versions part by part, as numbers; a missing part counts as 0. */
	static int compare(String a, String b) {
		String[] left = a.split("\\."), right = b.split("\\.");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			int difference = Integer.compare(part(left, i), part(right, i));
			if (difference != 0) return difference;
		}
		return 0;
	}

	private static int part(String[] parts, int index) {
		return index < parts.length && parts[index].matches("\\d+") ? Integer.parseInt(parts[index]) : 0;
	}

	/** Reads the pairs of a URL query or of a posted form. */
	static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int separator = pair.indexOf('=');
			if (separator > 0)
				values.put(pair.substring(0, separator), URLDecoder.decode(pair.substring(separator + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> newestVersions = new HashMap<>();
		for (int i = 1; i < args.length; i++)
			newestVersions.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		HttpServer server = start(Integer.parseInt(args[0]), newestVersions);
		System.out.println("Update server stand-in on port " + server.getAddress().getPort() + ": " + newestVersions);
	}

}
