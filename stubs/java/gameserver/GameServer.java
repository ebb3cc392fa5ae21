// Stand-in for the game's server, on this machine: the patch server that UpdateManager reads
// (the files of one folder, 404 for what is not there) and the login check that HttpRequest asks.
// Alone: java -cp target/classes gameserver.GameServer 18080 stubs/patch
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.dalnotor.lib.HttpRequest;

public class GameServer {

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> serveFile(exchange, folder));
		server.createContext("/client/login/sessionCheck", GameServer::sessionCheck);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("game server on http://localhost:" + args[0] + "/ serving " + args[1]);
	}

	private static void serveFile(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path);
		boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		if (inside && file.isFile()) {
			reply(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	// answers the user id and access token for an authorization code signed with the app key
	private static void sessionCheck(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				form.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
			}
		}
		String code = form.get("code");
		String answer;
		if (code == null || code.isEmpty()) {
			answer = "{\"errno\":1,\"errmsg\":\"missing code\"}";
		} else if (!md5(code + "&" + HttpRequest.AppKey).equals(form.get("sign"))) {
			answer = "{\"errno\":2,\"errmsg\":\"bad sign\"}";
		} else {
			String userid = new BigInteger(md5(code).substring(0, 12), 16).toString();
			answer = "{\"errno\":0,\"data\":{\"userid\":\"" + userid + "\",\"token\":\"" + md5("token&" + code) + "\"}}";
		}
		reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		System.out.println("game server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
