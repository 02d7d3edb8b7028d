/*
 * Stand-in for a UPnP media renderer on the native DLNA library's LAN, one per name of the setting
 * dlna.renderers: its AVTransport (transport state; the position advancing in real time while it
 * plays and stopping at the end) and its RenderingControl (volume 0..100, mute). Each change of the
 * transport state goes to the app through DLNAInterface.notifyRenderStatus 200 ms after the change,
 * in order, as a renderer's moderated UPnP event follows its answer to the action; a renderer that
 * has left the LAN tells nothing more. The renderer learns a
 * media's size with an HTTP HEAD request to its URL and plays audio and video at the nominal bit
 * rate of 128 kbit/s (MediaServer.BYTES_PER_SECOND): a 1.6 MB file lasts 100 s. An image shows
 * until it is stopped. An empty audio or video file holds nothing to play: Play fails.
 */
package dlna;

import com.talletia.fullshare.interfaces.model.CurrPlayInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.TimeUnit;

final class Renderer {

	/** Transport states, as the app reads notifyRenderStatus: STOPPED, PLAYING, PAUSED_PLAYBACK, NO_MEDIA_PRESENT. */
	static final int STOPPED = 0;
	static final int PLAYING = 1;
	static final int PAUSED = 3;
	static final int NO_MEDIA = 6;
	/** AVTransport's LastChange is moderated: at most one event each 0.2 s. */
	static final long STATUS_DELAY_MS = 200;

	final String udn;
	final String name;
	private int state = NO_MEDIA;
	private String uri;
	private String title;
	private String itemClass;
	private String serverUdn;
	/** 0 for an image, which does not end by itself. */
	private long durationMs;
	/** The position when it last started playing, was paused or sought. */
	private long positionMs;
	private long since;
	/** Counts the changes that void a pending end of media. */
	private int generation;
	private int volume = 50;
	private boolean muted;
	private boolean gone;

	Renderer(String udn, String name) {
		this.udn = udn;
		this.name = name;
	}

	/** SetAVTransportURI: the item's URL, as the control point found it on its server. */
	int setUri(MediaServer server, MediaServer.Node item) {
		String url = server.url("res", item);
		long size;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
			connection.setRequestMethod("HEAD");
			int code = connection.getResponseCode();
			size = connection.getContentLengthLong();
			connection.disconnect();
			if (code != HttpURLConnection.HTTP_OK) {
				return -1;
			}
		} catch (IOException e) {
			return -1;
		}
		return setMedia(url, server.udn, item, size);
	}

	private synchronized int setMedia(String url, String server, MediaServer.Node item, long size) {
		uri = url;
		title = item.title;
		itemClass = MediaServer.itemClass(item.type);
		serverUdn = server;
		durationMs = item.type == MediaServer.IMAGE ? 0 : MediaServer.seconds(size) * 1000L;
		positionMs = 0;
		generation++;
		setState(STOPPED);
		return 0;
	}

	synchronized int play() {
		if (state == NO_MEDIA || durationMs == 0 && !itemClass.contains("imageItem")) {
			return -1;
		}
		if (state != PLAYING) {
			if (durationMs > 0 && positionMs >= durationMs) {
				positionMs = 0;
			}
			since = System.nanoTime();
			setState(PLAYING);
			scheduleEnd();
		}
		return 0;
	}

	synchronized int pause() {
		if (state == PLAYING) {
			positionMs = position();
			generation++;
			setState(PAUSED);
		}
		return state == PAUSED ? 0 : -1;
	}

	synchronized int stop() {
		if (state == NO_MEDIA) {
			return -1;
		}
		positionMs = 0;
		generation++;
		setState(STOPPED);
		return 0;
	}

	synchronized int seek(int seconds) {
		if (state == NO_MEDIA || seconds < 0) {
			return -1;
		}
		positionMs = Math.min(seconds * 1000L, durationMs);
		if (state == PLAYING) {
			since = System.nanoTime();
			scheduleEnd();
		}
		return 0;
	}

	/** GetPositionInfo: [position, duration] in seconds. */
	synchronized int position(int[] out) {
		if (out == null || out.length < 2) {
			return -1;
		}
		out[0] = (int) (position() / 1000);
		out[1] = (int) (durationMs / 1000);
		return 0;
	}

	private long position() {
		if (state != PLAYING) {
			return positionMs;
		}
		return Math.min(durationMs, positionMs + (System.nanoTime() - since) / 1000000L);
	}

	private void scheduleEnd() {
		final int expected = ++generation;
		if (durationMs > 0) {
			Lan.get().events.schedule(() -> ended(expected), durationMs - positionMs, TimeUnit.MILLISECONDS);
		}
	}

	private synchronized void ended(int expected) {
		if (generation == expected && state == PLAYING) {
			positionMs = durationMs;
			setState(STOPPED);
		}
	}

	/** GetMediaInfo of the current media. */
	synchronized CurrPlayInfo mediaInfo() {
		CurrPlayInfo info = new CurrPlayInfo();
		info.playMedium = state == NO_MEDIA ? "NONE" : "NETWORK";
		info.recordMedium = "NOT_IMPLEMENTED";
		info.writeStatus = "NOT_IMPLEMENTED";
		if (state != NO_MEDIA) {
			info.udn = serverUdn;
			info.name = title;
			info.uri = uri;
			info.itemClass = itemClass;
			info.duration = (int) (durationMs / 1000);
			info.track = 1;
		}
		return info;
	}

	synchronized int volume(int[] out) {
		if (out == null || out.length < 1) {
			return -1;
		}
		out[0] = volume;
		return 0;
	}

	synchronized int setVolume(int value) {
		if (value < 0 || value > 100) {
			return -1;
		}
		volume = value;
		return 0;
	}

	synchronized int setMute(boolean mute) {
		muted = mute;
		return 0;
	}

	/** The renderer leaves the LAN: a pending end of media and pending events are dropped. */
	synchronized void shutdown() {
		generation++;
		gone = true;
	}

	private void setState(int newState) {
		if (state != newState) {
			state = newState;
			Lan.get().events.schedule(() -> tell(newState), STATUS_DELAY_MS, TimeUnit.MILLISECONDS);
		}
	}

	private synchronized void tell(int newState) {
		if (!gone) {
			Lan.get().notifyStatus(udn, newState);
		}
	}
}
