/*
 * Stand-in for the native methods of interfaces/jni/DLNAInterface, which the native DLNA library
 * (System.loadLibrary "ztedlna", "ztedlna_jni") implemented: a Robolectric shadow over the in-process
 * LAN of this package (Lan). Only the natives that the app calls are here. Results are the
 * library's: 0 for success, -1 for failure; int[] arguments carry values back.
 */
package dlna;

import com.talletia.fullshare.interfaces.jni.DLNAInterface;
import com.talletia.fullshare.interfaces.model.ContainerInfo;
import com.talletia.fullshare.interfaces.model.CurrPlayInfo;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = DLNAInterface.class, isInAndroidSdk = false)
public class ShadowDLNAInterface {

	/** The object whose protected methods (addServerList, notifyRenderStatus...) get the events. */
	@Implementation
	protected void regDlnaCallBack(Object obj) {
		Lan.get().register(obj);
	}

	@Implementation
	protected int startUpnp(String jcp) {
		return Lan.get().startUpnp();
	}

	@Implementation
	protected int stopUpnp() {
		return Lan.get().stopUpnp();
	}

	@Implementation
	protected int dmcInit() {
		Lan.get().setControlPoint(true);
		return 0;
	}

	@Implementation
	protected void dmcDeinit() {
		Lan.get().setControlPoint(false);
	}

	@Implementation
	protected String getComPileData() {
		URL classFile = ShadowDLNAInterface.class.getResource("ShadowDLNAInterface.class");
		long built = 0;
		try {
			URLConnection connection = classFile.openConnection();
			built = connection.getLastModified();
			connection.getInputStream().close();
		} catch (Exception e) {
			// no date known
		}
		return "dlna stand-in (in-process loopback LAN)"
				+ (built == 0 ? "" : ", built " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(built)));
	}

	/** Not a native: the host's way to make one of the other servers leave (the runner's `server leave NAME`). */
	public static boolean serverLeaves(String name) {
		return Lan.get().leave(name);
	}

	// ---- the phone's own media server

	@Implementation
	protected void setServerName(String server_name) {
		Lan.get().setServerName(server_name);
	}

	/** Folders to share, separated by ';'. */
	@Implementation
	protected void setScanPath(String scanPath) {
		Lan.get().setScanPath(scanPath);
	}

	/** The folder that imports into the phone's server go to. */
	@Implementation
	protected void setDownloadPath(String downloadPath) {
		Lan.get().setDownloadPath(downloadPath);
	}

	/** Called with the music, video and image flags (DlnaServerManager.startServerNow): non-zero shares. */
	@Implementation
	protected void setMediaShared(int music, int video, int image) {
		Lan.get().setMediaShared(music, video, image);
	}

	/** Called with the labels of the audio, video and image containers (DlnaServerManager.configureLanguage). */
	@Implementation
	protected void setShareTypeName(String audio, String video, String image) {
		Lan.get().setShareTypeName(audio, video, image);
	}

	/** 0; -1 (the server does not start) when no folder of the scan path exists or HTTP cannot start. */
	@Implementation
	protected int startServer() {
		return Lan.get().startServer();
	}

	@Implementation
	protected void stopServer() {
		Lan.get().stopServer();
	}

	// ---- the control point: browse and search

	/**
	 * Browse, or with a keyword Search, of a server's container. The callers (BrowseTask) pass the
	 * server's udn, the container's object id, its display name, the first index, the count and the
	 * keyword, whatever the Java declaration names its parameters.
	 */
	@Implementation
	protected ContainerInfo getContainerInfo(String udn, String objectId, String name, int start, int count,
			String keyword) {
		try {
			Thread.sleep(Long.getLong("dlna.delay", 0)); // a slow server's answer time (the setting dlna.delay)
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		MediaServer server = Lan.get().controlPoint() ? Lan.get().server(udn) : null;
		return server == null ? null : server.browse(objectId, name, start, count, keyword);
	}

	// ---- the control point: renderers

	@Implementation
	protected int dmcSetAvtUri(String renderer, String serverUdn, String objectId) {
		Renderer target = renderer(renderer);
		MediaServer server = target == null ? null : Lan.get().server(serverUdn);
		MediaServer.Node item = server == null ? null : server.node(objectId);
		return item == null || item.type == 0 ? -1 : target.setUri(server, item);
	}

	@Implementation
	protected int dmcPlay(String renderer) {
		Renderer target = renderer(renderer);
		return target == null ? -1 : target.play();
	}

	@Implementation
	protected int dmcPause(String renderer) {
		Renderer target = renderer(renderer);
		return target == null ? -1 : target.pause();
	}

	@Implementation
	protected int dmcStop(String renderer) {
		Renderer target = renderer(renderer);
		return target == null ? -1 : target.stop();
	}

	/** To this many seconds from the start. */
	@Implementation
	protected int dmcSeek(String renderer, int seconds) {
		Renderer target = renderer(renderer);
		return target == null ? -1 : target.seek(seconds);
	}

	/** pos: [position, duration] in seconds. */
	@Implementation
	protected int dmcGetPlayPos(String renderer, int[] pos) {
		Renderer target = renderer(renderer);
		return target == null ? -1 : target.position(pos);
	}

	@Implementation
	protected CurrPlayInfo dmcGetMediaInfo(String renderer) {
		Renderer target = renderer(renderer);
		return target == null ? null : target.mediaInfo();
	}

	@Implementation
	protected int dmcGetVolume(String renderer, int[] vol) {
		Renderer target = renderer(renderer);
		return target == null ? -1 : target.volume(vol);
	}

	@Implementation
	protected int dmcSetVolume(String renderer, int vol) {
		Renderer target = renderer(renderer);
		return target == null ? -1 : target.setVolume(vol);
	}

	@Implementation
	protected int dmcMute(String renderer) {
		Renderer target = renderer(renderer);
		return target == null ? -1 : target.setMute(true);
	}

	@Implementation
	protected int dmcUnMute(String renderer) {
		Renderer target = renderer(renderer);
		return target == null ? -1 : target.setMute(false);
	}

	private static Renderer renderer(String udn) {
		return Lan.get().controlPoint() ? Lan.get().renderer(udn) : null;
	}

	// ---- the control point: transfers

	/**
	 * CreateObject in the destination's container (null: its root) for the source server's item;
	 * sets the task's srcUri (the item's URL) and dstUri (the new object's import URI).
	 */
	@Implementation
	protected int dmcCreateObject(String destUdn, String containerId, String srcUdn, String objectId, Object task) {
		MediaServer dest = Lan.get().controlPoint() ? Lan.get().server(destUdn) : null;
		MediaServer source = dest == null ? null : Lan.get().server(srcUdn);
		MediaServer.Node item = source == null ? null : source.node(objectId);
		String dstUri = item == null || item.type == 0 || task == null ? null : Lan.get().createObject(dest, containerId, item.file);
		if (dstUri == null) {
			return -1;
		}
		ReflectionHelpers.setField(task, "srcUri", source.url("res", item));
		ReflectionHelpers.setField(task, "dstUri", dstUri);
		return 0;
	}

	/** ImportResource: the destination server copies srcUri into the object; taskId[0] gets the transfer id. */
	@Implementation
	protected int dmcImportResource(String destUdn, String srcUri, String dstUri, int[] taskId) {
		if (!Lan.get().controlPoint() || taskId == null || taskId.length < 1) {
			return -1;
		}
		int id = Lan.get().importResource(destUdn, srcUri, dstUri);
		if (id < 0) {
			return -1;
		}
		taskId[0] = id;
		return 0;
	}

	/** progress: [status 0 running / 3 done / 1 stopped / 2 error, bytes so far, total bytes]. */
	@Implementation
	protected int dmcGetTransferProgress(String destUdn, int taskId, int[] progress) {
		Transfer transfer = Lan.get().transfer(destUdn, taskId);
		return transfer == null ? -1 : transfer.progress(progress);
	}

	@Implementation
	protected int dmcStopTransferResource(String destUdn, int taskId) {
		Transfer transfer = Lan.get().transfer(destUdn, taskId);
		if (transfer == null) {
			return -1;
		}
		transfer.cancel();
		return 0;
	}
}
