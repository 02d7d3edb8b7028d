/*
 * Stands in for the maker's update server (HOST.md section 3): a loopback HTTP server at the address
 * that the shipped assets/system.properties names as UpdateServer (http://127.0.0.1:18080/update.xml).
 * At that path it answers any request (the app's ConnectionTask posts an empty body) with the version
 * XML file named by the system property update.xml, read at each request; without that setting, or
 * when the file is missing, it answers 404, and any other path 404. Started and stopped by the device
 * runner and by the tests that need it.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

public class UpdateServer {

	private static HttpServer server;
	private static String path;

	/**
	 * Starts the server on 127.0.0.1 at the port and path of the app's UpdateServer setting and
	 * returns the port; a running server is left as it is.
	 */
	public static synchronized int start() throws IOException {
		if (server == null) {
			URL address = new URL(shippedAddress());
			path = address.getPath();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), address.getPort()), 0);
			server.createContext("/", UpdateServer::handle);
			server.start();
		}
		return server.getAddress().getPort();
	}

	// Stops the server at once; later fetches find nothing listening
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// The UpdateServer value of the app's assets/system.properties ("key:value" lines)
	private static String shippedAddress() throws IOException {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("system.properties")) {
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				if (line.trim().startsWith("UpdateServer:")) {
					return line.trim().substring("UpdateServer:".length()).trim();
				}
			}
		}
		throw new IOException("assets/system.properties names no UpdateServer");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String name = System.getProperty("update.xml");
		File file = name == null || name.isEmpty() ? null : new File(name);
		if (!exchange.getRequestURI().getPath().equals(path) || file == null || !file.isFile()) {
			System.out.println("update server: " + exchange.getRequestURI().getPath() + " -> 404");
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = Files.readAllBytes(file.toPath());
			System.out.println("update server: " + path + " -> " + file.getName());
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
