/*
 * Stand-in for the network side of the native DLNA library (System.loadLibrary "ztedlna" and
 * "ztedlna_jni"): a small LAN inside this process. One HTTP server (the JDK's com.sun.net.httpserver,
 * on the loopback address only, ephemeral port) serves each device's icon and each shared file
 * (GET and HEAD, Range requests too) and thumbnails. The devices: the phone's own media server,
 * configured and started through DLNAInterface; while the UPnP stack runs (startUpnp..stopUpnp)
 * another server per folder of the setting dlna.servers (a path list) and a renderer per name of
 * the setting dlna.renderers (comma-separated). Announcements, withdrawals and renderer status go
 * to the registered DLNAInterface object on this LAN's own event thread, as the native library
 * called back from its threads; imports run on threads of their own (Transfer).
 */
package dlna;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talletia.fullshare.interfaces.model.ThumbnailInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

final class Lan {

	private static final Lan LAN = new Lan();
	/** The phone's server configuration, where the native library kept it (DlnaManager.getLocalUdn reads it). */
	private static final File CONFIG = new File("/data/data/com.talletia.fullshare/dmscfg.conf");
	private static final String UDN_KEY = "DMS_CONFIG_DEVICE_UDN=uuid:";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
	private static final int THUMBNAIL_SIZE = 160;
	/** The Wi-Fi LAN's nominal rate for file bodies, 1 MB/s: a 5 MB file takes 5 s to fetch or import. */
	static final long LAN_BYTES_PER_SECOND = 1000000;

	/** The event thread: callbacks into the app, renderers' end of media. */
	final ScheduledExecutorService events = Executors.newSingleThreadScheduledExecutor(daemon("dlna-events"));
	private volatile Object dlnaCallback;
	private volatile Object thumbnailCallback;
	private HttpServer http;
	private ExecutorService httpThreads;
	private String base;
	private boolean upnp;
	private boolean controlPoint;
	// the phone's own server: its settings, and the server while it runs
	private String serverName;
	private String scanPath;
	private String downloadPath;
	private final boolean[] shared = {false, true, true, true};
	private final String[] labels = {null, "Music", "Video", "Pictures"};
	private MediaServer phone;
	private final Map<String, MediaServer> servers = new LinkedHashMap<String, MediaServer>();
	private final Map<String, Renderer> renderers = new LinkedHashMap<String, Renderer>();
	private final Map<String, byte[]> icons = new HashMap<String, byte[]>();
	/** Objects created by dmcCreateObject: their import URI and the file an import fills. */
	private final Map<String, File> created = new HashMap<String, File>();
	private final Map<Integer, Transfer> transfers = new HashMap<Integer, Transfer>();
	private int nextId = 1;

	static Lan get() {
		return LAN;
	}

	static ThreadFactory daemon(String name) {
		return runnable -> {
			Thread thread = new Thread(runnable, name);
			thread.setDaemon(true);
			return thread;
		};
	}

	void register(Object dlnaInterface) {
		dlnaCallback = dlnaInterface;
	}

	void registerThumbnails(Object thumbnailInterface) {
		thumbnailCallback = thumbnailInterface;
	}

	/** Calls a protected callback method of the registered DLNAInterface, on the event thread. */
	private void callback(String method, ClassParameter<?>... args) {
		Object target = dlnaCallback;
		if (target == null) {
			return;
		}
		events.execute(() -> {
			try {
				ReflectionHelpers.callInstanceMethod(target, method, args);
			} catch (Throwable e) {
				System.err.println("dlna: callback " + method + " failed");
				e.printStackTrace();
			}
		});
	}

	void notifyStatus(String udn, int status) {
		callback("notifyRenderStatus", ClassParameter.from(String.class, udn), ClassParameter.from(int.class, status));
	}

	/** What the app's ThumbnailInterface.getThumbnailInfo says of a file of the phone (type 0 image, 1 video). */
	ThumbnailInfo thumbnailInfo(String path, int type) {
		Object target = thumbnailCallback;
		if (target == null) {
			return null;
		}
		return (ThumbnailInfo) ReflectionHelpers.callInstanceMethod(target, "getThumbnailInfo",
				ClassParameter.from(String.class, path), ClassParameter.from(int.class, type));
	}

	// ---- the phone's own server

	synchronized void setServerName(String name) {
		serverName = name;
	}

	synchronized void setScanPath(String path) {
		scanPath = path;
	}

	synchronized void setDownloadPath(String path) {
		downloadPath = path;
	}

	synchronized void setMediaShared(int music, int video, int image) {
		shared[MediaServer.AUDIO] = music != 0;
		shared[MediaServer.VIDEO] = video != 0;
		shared[MediaServer.IMAGE] = image != 0;
	}

	synchronized void setShareTypeName(String audio, String video, String image) {
		String[] names = {null, audio, video, image};
		for (int type = MediaServer.AUDIO; type <= MediaServer.IMAGE; type++) {
			if (names[type] != null) {
				labels[type] = names[type];
			}
		}
	}

	synchronized int startServer() {
		if (phone != null) {
			return 0;
		}
		// nothing to share: no folder of the scan path exists (e.g. the saved folders of an SD card that is gone)
		boolean folder = false;
		for (String path : String.valueOf(scanPath).split(";")) {
			folder |= path.trim().length() > 0 && new File(path.trim()).isDirectory();
		}
		if (!folder) {
			System.err.println("dlna: startServer failed: no folder of the scan path exists: " + scanPath);
			return -1;
		}
		try {
			base();
		} catch (UncheckedIOException e) {
			return -1;
		}
		String udn = null;
		try (BufferedReader reader = new BufferedReader(new FileReader(CONFIG))) {
			for (String line = reader.readLine(); line != null && udn == null; line = reader.readLine()) {
				udn = line.startsWith(UDN_KEY) ? line.substring(UDN_KEY.length()).trim() : null;
			}
		} catch (IOException e) {
			// first start: a new device
		}
		phone = MediaServer.phone(udn == null ? UUID.randomUUID().toString() : udn,
				serverName == null ? "" : serverName, scanPath, shared, labels, downloadPath);
		try {
			CONFIG.getParentFile().mkdirs();
			Files.write(CONFIG.toPath(), (UDN_KEY + phone.udn + "\nDMS_CONFIG_FRIENDLY_NAME=" + phone.name
					+ "\nDMS_CONFIG_SCAN_PATH=" + scanPath + "\nDMS_CONFIG_DOWNLOAD_PATH=" + downloadPath + "\n")
					.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			System.err.println("dlna: cannot write " + CONFIG + ": " + e);
		}
		if (upnp) {
			announce(phone);
		}
		return 0;
	}

	synchronized void stopServer() {
		if (phone != null) {
			if (upnp) {
				callback("delServerList", ClassParameter.from(String.class, phone.udn));
			}
			phone = null;
			wentDown();
		}
	}

	// ---- the UPnP stack: the other devices of the LAN, and the control point

	synchronized int startUpnp() {
		if (upnp) {
			return 0;
		}
		try {
			base();
		} catch (UncheckedIOException e) {
			return -1;
		}
		upnp = true;
		for (String path : System.getProperty("dlna.servers", "").split(File.pathSeparator)) {
			if (path.trim().length() == 0) {
				continue;
			}
			File folder = new File(path.trim()).getAbsoluteFile();
			if (!folder.isDirectory()) {
				System.err.println("dlna: dlna.servers: no folder " + folder);
				continue;
			}
			MediaServer server = MediaServer.folder(udn("dms:" + folder.getPath()), folder);
			servers.put(server.udn, server);
			announce(server);
		}
		for (String name : System.getProperty("dlna.renderers", "").split(",")) {
			if (name.trim().length() > 0) {
				Renderer renderer = new Renderer(udn("dmr:" + name.trim()), name.trim());
				renderers.put(renderer.udn, renderer);
				callback("addRenderList", ClassParameter.from(String.class, renderer.udn),
						ClassParameter.from(String.class, renderer.name),
						ClassParameter.from(String.class, base + "/" + renderer.udn + "/icon.png"));
			}
		}
		if (phone != null) {
			announce(phone);
		}
		return 0;
	}

	synchronized int stopUpnp() {
		if (!upnp) {
			return -1;
		}
		upnp = false;
		for (MediaServer server : servers.values()) {
			callback("delServerList", ClassParameter.from(String.class, server.udn));
		}
		for (Renderer renderer : renderers.values()) {
			renderer.shutdown();
			callback("delRenderList", ClassParameter.from(String.class, renderer.udn));
		}
		if (phone != null) {
			callback("delServerList", ClassParameter.from(String.class, phone.udn));
		}
		servers.clear();
		renderers.clear();
		wentDown();
		return 0;
	}

	/** One server of dlna.servers leaves the LAN (the runner's `server leave NAME`): false if none by that name is up. */
	synchronized boolean leave(String name) {
		for (MediaServer server : servers.values()) {
			if (server.name.equals(name)) {
				servers.remove(server.udn);
				callback("delServerList", ClassParameter.from(String.class, server.udn));
				wentDown();
				return true;
			}
		}
		return false;
	}

	synchronized void setControlPoint(boolean running) {
		controlPoint = running;
	}

	private static String udn(String name) {
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** addServerList(udn, name, icon URL, address, hosted: takes uploads), as the app's DeviceInfo reads it. */
	private void announce(MediaServer server) {
		callback("addServerList", ClassParameter.from(String.class, server.udn),
				ClassParameter.from(String.class, server.name),
				ClassParameter.from(String.class, base + "/" + server.udn + "/icon.png"),
				ClassParameter.from(String.class, InetAddress.getLoopbackAddress().getHostAddress()),
				ClassParameter.from(int.class, 1));
	}

	/** A device left: stops the imports into servers that are gone, and the HTTP server once no device is left. */
	private void wentDown() {
		for (Transfer transfer : transfers.values()) {
			if (server(transfer.destUdn) == null) {
				transfer.cancel();
			}
		}
		if (!upnp && phone == null && http != null) {
			http.stop(0);
			httpThreads.shutdown();
			http = null;
			base = null;
			icons.clear();
		}
	}

	/** A server that is up, or null. */
	synchronized MediaServer server(String udn) {
		if (udn == null) {
			return null;
		}
		return phone != null && udn.equals(phone.udn) ? phone : servers.get(udn);
	}

	synchronized Renderer renderer(String udn) {
		return udn == null ? null : renderers.get(udn);
	}

	/** Whether the control point runs (dmcInit..dmcDeinit): it browses, controls renderers and transfers. */
	synchronized boolean controlPoint() {
		return controlPoint;
	}

	// ---- transfers

	/** Creates an object for the item in the destination's container: its import URI, or null. */
	synchronized String createObject(MediaServer dest, String containerId, File source) {
		File folder = dest.importFolder(containerId);
		if (folder == null) {
			return null;
		}
		String fileName = source.getName();
		int dot = fileName.lastIndexOf('.') < 0 ? fileName.length() : fileName.lastIndexOf('.');
		File target = new File(folder, fileName);
		for (int n = 1; target.exists() || created.containsValue(target); n++) {
			target = new File(folder, fileName.substring(0, dot) + " (" + n + ")" + fileName.substring(dot));
		}
		String uri = base + "/" + dest.udn + "/import/" + nextId++;
		created.put(uri, target);
		return uri;
	}

	/** Starts the import of srcUri into the object created with dstUri: the transfer id, or -1. */
	synchronized int importResource(String destUdn, String srcUri, String dstUri) {
		File target = dstUri == null ? null : created.get(dstUri);
		if (target == null || server(destUdn) == null || !dstUri.startsWith(base + "/" + destUdn + "/")) {
			return -1;
		}
		try {
			URL source = new URL(srcUri);
			if (!"http".equals(source.getProtocol()) || !InetAddress.getByName(source.getHost()).isLoopbackAddress()) {
				return -1;
			}
		} catch (IOException e) {
			return -1;
		}
		created.remove(dstUri);
		Transfer transfer = new Transfer(nextId++, destUdn, srcUri, target);
		transfers.put(transfer.id, transfer);
		transfer.start();
		return transfer.id;
	}

	synchronized Transfer transfer(String destUdn, int id) {
		Transfer transfer = transfers.get(id);
		return transfer != null && transfer.destUdn.equals(destUdn) ? transfer : null;
	}

	// ---- HTTP

	/** The HTTP server's base URL; starts the server on first use. */
	synchronized String base() {
		if (http == null) {
			try {
				InetAddress loopback = InetAddress.getLoopbackAddress();
				HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 16);
				server.createContext("/", this::handle);
				httpThreads = Executors.newCachedThreadPool(daemon("dlna-http"));
				server.setExecutor(httpThreads);
				server.start();
				http = server;
				base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
			} catch (IOException e) {
				System.err.println("dlna: no HTTP server: " + e);
				throw new UncheckedIOException(e);
			}
		}
		return base;
	}

	/** GET or HEAD of /UDN/icon.png, /UDN/res/OBJECTID or /UDN/thumb/OBJECTID. */
	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String[] parts = exchange.getRequestURI().getRawPath().split("/", 4);
			if (!"GET".equals(method) && !"HEAD".equals(method)) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			if (parts.length == 3 && "icon.png".equals(parts[2])) {
				byte[] icon = icon(parts[1]);
				if (icon != null) {
					send(exchange, "image/png", icon);
					return;
				}
			} else if (parts.length == 4) {
				MediaServer server = server(parts[1]);
				MediaServer.Node node = server == null ? null : server.node(URLDecoder.decode(parts[3], StandardCharsets.UTF_8));
				File thumbnail = node == null || !"thumb".equals(parts[2]) ? null : server.thumbnailSource(node);
				if (node != null && node.type != 0 && "res".equals(parts[2])) {
					sendFile(exchange, node.file, MediaServer.mime(node.file));
					return;
				} else if (thumbnail != null) {
					sendThumbnail(exchange, thumbnail);
					return;
				}
			}
			exchange.sendResponseHeaders(404, -1);
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, String mime, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", mime);
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private static void sendFile(HttpExchange exchange, File file, String mime) throws IOException {
		long length = file.length();
		long from = 0;
		long to = length - 1;
		int code = 200;
		exchange.getResponseHeaders().set("Content-Type", mime);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null) {
			Matcher matcher = RANGE.matcher(range.trim());
			boolean valid = matcher.matches() && matcher.group(1).length() + matcher.group(2).length() > 0;
			if (valid && matcher.group(1).length() == 0) {
				from = Math.max(0, length - Long.parseLong(matcher.group(2)));
			} else if (valid) {
				from = Long.parseLong(matcher.group(1));
				to = matcher.group(2).length() == 0 ? to : Math.min(to, Long.parseLong(matcher.group(2)));
			}
			if (!valid || from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		long count = to - from + 1;
		if ("HEAD".equals(exchange.getRequestMethod()) || count == 0) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, count);
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(from);
			OutputStream out = exchange.getResponseBody();
			byte[] buffer = new byte[16384];
			long started = System.nanoTime(), sent = 0;
			for (int n; count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0; count -= n) {
				out.write(buffer, 0, n);
				sent += n;
				LockSupport.parkNanos(sent * 1000000000L / LAN_BYTES_PER_SECOND - (System.nanoTime() - started));
			}
		}
	}

	/** A picture no larger than THUMBNAIL_SIZE: scaled down to a JPEG, or as it is when small or unreadable. */
	private static void sendThumbnail(HttpExchange exchange, File source) throws IOException {
		BufferedImage image;
		try {
			image = ImageIO.read(source);
		} catch (IOException e) {
			image = null;
		}
		if (image == null || Math.max(image.getWidth(), image.getHeight()) <= THUMBNAIL_SIZE) {
			sendFile(exchange, source, MediaServer.mime(source));
			return;
		}
		double scale = (double) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight());
		int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
		BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = small.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.drawImage(image, 0, 0, width, height, null);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, "jpeg", out);
		send(exchange, "image/jpeg", out.toByteArray());
	}

	/** A device's 48x48 icon in a colour of its own: a stack of drives for a server, a screen for a renderer. */
	private synchronized byte[] icon(String udn) {
		boolean renderer = renderers.containsKey(udn);
		if (!renderer && server(udn) == null) {
			return null;
		}
		byte[] png = icons.get(udn);
		if (png == null) {
			int colour = Color.HSBtoRGB((udn.hashCode() & 0xff) / 256f, 0.6f, 0.85f);
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < 48; y++) {
				for (int x = 4; x < 44; x++) {
					boolean on = renderer ? (y >= 8 && y < 34 && (x < 7 || x >= 41 || y < 11 || y >= 31))
							|| (y >= 34 && y < 40 && x >= 20 && x < 28) || (y >= 40 && y < 43 && x >= 12 && x < 36)
							: y >= 6 && y < 42 && (y - 6) % 12 < 10 && !((y - 6) % 12 >= 4 && (y - 6) % 12 < 6 && x >= 34 && x < 38);
					image.setRGB(x, y, on ? colour : 0);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			png = out.toByteArray();
			icons.put(udn, png);
		}
		return png;
	}
}
