/*
 * Stand-in for an import (UPnP ImportResource) by a media server of the native DLNA library's LAN:
 * the destination server fetches the source's HTTP resource into the file of the object that
 * dmcCreateObject made, on a thread of its own, and reports [status (0 running, 3 done, 1 stopped,
 * 2 error), bytes so far, total bytes]. A stopped or failed import leaves no file behind.
 */
package dlna;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

final class Transfer implements Runnable {

	final int id;
	final String destUdn;
	private final String source;
	private final File target;
	private volatile int status = 0;
	private volatile long current;
	private volatile long total = -1;
	private volatile boolean stopped;

	Transfer(int id, String destUdn, String source, File target) {
		this.id = id;
		this.destUdn = destUdn;
		this.source = source;
		this.target = target;
	}

	void start() {
		Lan.daemon("dlna-import-" + id).newThread(this).start();
	}

	@Override
	public void run() {
		int result;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(source).openConnection(Proxy.NO_PROXY);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(source + ": HTTP " + connection.getResponseCode());
			}
			total = connection.getContentLengthLong();
			target.getParentFile().mkdirs();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
				byte[] buffer = new byte[16384];
				for (int n; !stopped && (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					current += n;
				}
			}
			result = stopped ? 1 : total >= 0 && current != total ? 2 : 3;
		} catch (IOException e) {
			System.err.println("dlna: import " + id + " failed: " + e);
			result = stopped ? 1 : 2;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (result != 3) {
			target.delete();
		}
		status = result;
	}

	void cancel() {
		stopped = true;
	}

	/** [status, bytes so far, total]: the sizes as ints, as the native interface hands them. */
	int progress(int[] out) {
		if (out == null || out.length < 3) {
			return -1;
		}
		out[0] = status == 0 && stopped ? 1 : status;
		out[1] = (int) Math.min(Integer.MAX_VALUE, current);
		out[2] = (int) Math.min(Integer.MAX_VALUE, total < 0 ? current : total);
		return 0;
	}
}
