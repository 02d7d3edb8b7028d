/*
 * Stands in for the maker's statistics collector (HOST.md section 3): a loopback HTTP server at the
 * address the manifest's ztefeedback_url names (http://127.0.0.1:18081/collect; the port is the system
 * property collector.port, default 18081). It takes what comm.ConfigClient posts: one payload per
 * request, encrypted by the SDK's own Encryptor as Base64 text. It decrypts each payload with that
 * Encryptor, prints one line "collector: event TYPE" (TYPE is the payload's top-level "type") and
 * answers 200; a payload it can't read is printed as "collector: unreadable payload (...)" and answered
 * 400 (other methods 405). Started and stopped by the device runner and by the tests that need it.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talletia.statistics.sdk.util.Encryptor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Collector {

	public static final int DEFAULT_PORT = 18081;

	// The key the SDK's PayloadSender encrypts with
	private static final String KEY = "ACME";

	private static HttpServer server;
	private static final List<String> received = new ArrayList<String>();

	/**
	 * Starts the collector on 127.0.0.1 at the port of collector.port (default 18081) and returns
	 * the port; a running collector is left as it is. Each start begins with nothing received.
	 */
	public static synchronized int start() throws IOException {
		if (server == null) {
			synchronized (received) {
				received.clear();
			}
			int port = Integer.getInteger("collector.port", DEFAULT_PORT);
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", Collector::handle);
			server.start();
		}
		return server.getAddress().getPort();
	}

	// Stops the collector at once; later sends find nothing listening
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// The decrypted payloads received since the last start, oldest first
	public static List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	/**
	 * Reads one request body as the collector does: the SDK's Encryptor decrypts it to the payload's
	 * JSON text.
	 */
	public static String read(String body) throws GeneralSecurityException {
		return new Encryptor(KEY).decrypt(body);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status;
		if (!"POST".equals(exchange.getRequestMethod())) {
			status = 405;
		} else {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			try {
				String json = read(body);
				String type = new JSONObject(json).optString("type", "(none)");
				synchronized (received) {
					received.add(json);
				}
				System.out.println("collector: event " + type);
				status = 200;
			} catch (Exception e) {
				System.out.println("collector: unreadable payload (" + e + ")");
				status = 400;
			}
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}
}
