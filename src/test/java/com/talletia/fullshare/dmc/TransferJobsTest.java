/*
 * Drives the browse and transfer screens end to end under Robolectric, on a LAN whose two servers
 * are temp folders named by the dlna.servers property. Each test opens MediaList or a play list
 * screen, selects rows, taps action-mode buttons and dialog rows, then waits in real time for
 * toasts, notifications and files on disk. launch snapshots every static AppConfig field and the
 * two dlna properties, clears the app's singletons and starts the DLNA stack. restore stops the
 * stack, writes the snapshot back and clears the singletons again, so no test sees another's
 * state. The helpers browse, lib and select all read the browse result held by the DlnaManager
 * singleton, so a browse must come before them.
 */
package com.talletia.fullshare.dmc;

import static com.talletia.fullshare.RealTime.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;
import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.common.receiver.EventDispatcher;
import com.talletia.fullshare.common.receiver.SystemReceiver;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.DownloadNotification;
import com.talletia.fullshare.dmc.logic.TransferTaskManager;
import com.talletia.fullshare.dmc.logic.TransferNotification;
import com.talletia.fullshare.dmc.ui.CancelTransfer;
import com.talletia.fullshare.dmc.ui.MediaList;
import com.talletia.fullshare.dmc.ui.NewPlayList;
import com.talletia.fullshare.dmc.ui.TabPlayList;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.dmp.ui.MediaControlActivity;
import com.talletia.fullshare.dmp.ui.MusicActivity;
import com.talletia.fullshare.dmp.ui.VideoActivity;
import com.talletia.fullshare.dms.logic.DlnaServerManager;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 13-17: play, add to the play lists, download, upload and the play list screens, over the DLNA
 * stand-in (a server "Lib" with a folder and media, an empty server "Dest", the renderer TV) started as
 * the app starts it; then the rules they rest on: no storage, the import into the phone's own server, a
 * cancelled upload.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

	/**
	 * Every public static field of AppConfig with its value at the start, written back in restore,
	 * so that whatever a test or the app sets there (storage state, renderer, region, download
	 * path) does not reach the next test.
	 */
	private final Map<Field, Object> config = new HashMap<>();
	/**
	 * Earlier values of the dlna properties; a null value means the property was unset, and
	 * restore then clears it instead of setting it.
	 */
	private final Map<String, String> props = new HashMap<>();
	private Application app;
	/**
	 * sd is the mounted external storage root; lib and dest are the folders the stack publishes as
	 * servers, lib with three entries and dest empty so an upload's result can be checked by file
	 * length.
	 */
	private File sd, lib, dest;

	@Before
	public void launch() throws Exception {
		// getFields yields only public fields; only the static ones are kept, since f.get(null)
		// can read nothing else.
		for (Field f : AppConfig.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				config.put(f, f.get(null));
			}
		}
		// Run first so the getInstance calls below build new objects and do not reuse ones left by
		// another test class.
		singletons();
		// a fresh launch: storage usable, the own server stopped, no renderer chosen
		AppConfig.sdCardAvailable = true;
		AppConfig.dmsServerState = 274;
		AppConfig.dmsServerUdn = "";
		// job13 puts this same value back before its second play so that the renderer dialog is
		// shown again.
		AppConfig.currentRendererUdn = "fullshare";
		app = RuntimeEnvironment.getApplication();
		File root = Files.createTempDirectory("lan").toFile();
		lib = new File(root, "Lib");
		dest = new File(root, "Dest");
		new File(lib, "Sub").mkdirs();
		dest.mkdirs();
		// The tests rely on the browse of Lib giving three rows: the folder Sub at row 0, clip at
		// row 1 and song at row 2. The sizes come back in the asserts: for example, the 40000
		// bytes of song are checked after a download and after an upload.
		Files.write(new File(lib, "Sub/inner.mp3").toPath(), new byte[1000]);
		Files.write(new File(lib, "clip.mp4").toPath(), new byte[30000]);
		Files.write(new File(lib, "song.mp3").toPath(), new byte[40000]);
		// the phone's SD card, mounted, with free space
		sd = new File(root, "sdcard");
		sd.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's registerStats takes the block count, then the free and the available
		// blocks, so the card reports 90000 of its 100000 blocks free and a download is not
		// refused for lack of space.
		ShadowStatFs.registerStats(sd, 100000, 90000, 90000);
		for (String p : new String[] {"dlna.servers", "dlna.renderers"}) {
			props.put(p, System.getProperty(p));
		}
		// Both folders go in one property, joined with the path separator; serverIndex finds each
		// server by its friendly name, so the tests never rely on the order the stack reports them
		// in.
		System.setProperty("dlna.servers", lib.getPath() + File.pathSeparator + dest.getPath());
		System.setProperty("dlna.renderers", "TV");
		// what Main does at launch, with an activity of the app in front
		AppConfig.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		com.talletia.fullshare.dms.logic.DlnaManager.getInstance().initDlna();
		// The stack discovers devices on its own threads, hence the real-time wait. The renderer
		// list holds two entries: the first is the one the tests pick as my phone, and TV is the
		// one at index 1.
		await(() -> dmc().getServerCount() == 2 && dmc().getRendererCount() == 2);
	}

	@After
	public void restore() throws Exception {
		// Teardown mirrors the start in reverse; the wait for zero servers makes sure the deinit
		// has reached the manager before the snapshot is written back and the singletons dropped.
		DLNAInterface.getInstance().stopServer();
		DLNAInterface.getInstance().stopUpnp();
		DLNAInterface.getInstance().dmcDeinit();
		await(() -> dmc().getServerCount() == 0);
		for (Map.Entry<String, String> p : props.entrySet()) {
			if (p.getValue() == null) {
				System.clearProperty(p.getKey());
			} else {
				System.setProperty(p.getKey(), p.getValue());
			}
		}
		for (Map.Entry<Field, Object> e : config.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
		singletons();
	}

	/**
	 * Nulls the static instance of each process-wide manager (both DlnaManager classes among them)
	 * so getInstance builds a fresh one, and resets the statics of NewPlayList and MediaList that
	 * carry over from one screen to the next.
	 */
	private static void singletons() {
		ReflectionHelpers.setStaticField(DlnaManager.class, "instance", null);
		ReflectionHelpers.setStaticField(com.talletia.fullshare.dms.logic.DlnaManager.class, "instance", null);
		ReflectionHelpers.setStaticField(DlnaServerManager.class, "instance", null);
		ReflectionHelpers.setStaticField(TransferTaskManager.class, "instance", null);
		ReflectionHelpers.setStaticField(EventDispatcher.class, "instance", null);
		ReflectionHelpers.setStaticField(PlayState.class, "instance", null);
		NewPlayList.musicObjId = NewPlayList.videoObjId = NewPlayList.imageObjId = null;
		MediaList.selectAllState = 2;
	}

	// ---- job 13: play

	@Test
	public void job13_tapOnAnItemBesideAFolderAsksForARendererThenOpensThePlayer_playOnASelectionTheController() {
		// With no renderer chosen, a plain tap on the song row brings up the renderer dialog
		// before any player starts.
		MediaList list = browse("Lib");
		click(list, 2);
		clickRow(0); // the renderer dialog: my phone
		Intent player = shadowOf(list).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("song", player.getStringExtra("name"));
		assertEquals(lib("song").objectId, player.getStringExtra("objId"));
		AppConfig.currentRendererUdn = "fullshare"; // no renderer chosen again
		// A long press on the clip row starts the action mode; play then asks again for a renderer
		// because the earlier choice was undone above.
		select(list, 1);
		list.findViewById(R.id.action_mode_play).performClick();
		clickRow(1); // TV
		Intent controller = shadowOf(list).getNextStartedActivity();
		assertEquals(MediaControlActivity.class.getName(), controller.getComponent().getClassName());
		assertEquals("clip", controller.getStringExtra("name"));
		// Index 1 of the renderer list is TV, the same row clickRow(1) picked in the dialog.
		assertEquals(dmc().getRenderer(1).udn, controller.getStringExtra("rUdn"));
	}

	@Test
	public void play_onASelectionLeftWithTheFolderAloneStartsNoItem() {
		MediaList list = browse("Lib");
		// Select-all also marks the folder; the two taps that follow unmark clip and song, so only
		// Sub is left and play has no playable item, which gives the bad_file toast.
		select(list, 1);
		list.findViewById(R.id.action_mode_all).performClick();
		click(list, 1);
		click(list, 2);
		await(() -> !lib("clip").selected && !lib("song").selected);
		list.findViewById(R.id.action_mode_play).performClick();
		clickRow(0); // my phone
		assertEquals(app.getString(R.string.bad_file), toast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	// ---- job 14: add to play list

	@Test
	public void job14_addPutsTheSelectionIntoThePlayListsOfItsTypes() {
		MediaList list = browse("Lib");
		select(list, 1, 2);
		// Each item goes to the group of its media type: the song to group 1 and the clip to group
		// 2, while group 3 stays empty.
		list.findViewById(R.id.action_mode_add).performClick();
		assertEquals(app.getString(R.string.operate_success), toast());
		assertEquals("song", ((ItemInfo) dmc().getPlayListItems(1).get(0)).name);
		assertEquals("clip", ((ItemInfo) dmc().getPlayListItems(2).get(0)).name);
		assertEquals(0, dmc().getGroupItemCount(3));
	}

	// ---- job 15: download

	@Test
	public void job15_downloadSavesIntoTheSdCardsDownloadFolderWithAProgressNotification() throws Exception {
		// 1.5 MB makes the transfer last long enough for the progress notification to be seen
		// while it runs.
		Files.write(new File(lib, "song.mp3").toPath(), new byte[1500000]); // 1.5 s on the LAN
		MediaList list = browse("Lib");
		select(list, 2);
		list.findViewById(R.id.action_mode_download).performClick();
		yes();
		File saved = new File(sd, app.getString(R.string.sd_download) + "/song.mp3");
		await(() -> progress() > 0);
		assertEquals("song " + app.getString(R.string.downloading), notificationText(R.id.down_tv));
		await(() -> ("song " + app.getString(R.string.download_success)).equals(toast()));
		assertEquals(1500000, saved.length());
		// The notification is gone once the download has succeeded.
		assertEquals(0, notifications().size());
	}

	@Test
	public void download_withoutStorageSaysSoAndStartsNothing_withTheOwnServerRunningImportsIntoIt() throws Exception {
		MediaList list = browse("Lib");
		// Both the shadow state and the broadcast are needed: the environment reports the card as
		// removed and SystemReceiver passes the removal on to the app.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		new SystemReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_REMOVED));
		select(list, 2);
		list.findViewById(R.id.action_mode_download).performClick();
		yes();
		// The refusal comes before any task is queued, as the empty task list shows.
		assertEquals(app.getString(R.string.not_download), toast());
		assertTrue(tasks().isEmpty());
		// storage back, and the phone's own server running: the download is an import into it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new SystemReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED));
		DlnaServerManager.getInstance().startServer(AppConfig.dmsServerName, 1, 1, 1, false);
		await(() -> dmc().hasServer(AppConfig.dmsServerUdn));
		// The song is still selected from before, so the second download uses the same selection;
		// with the own server known to the control point, the task is a TransferNotification and
		// the file lands in AppConfig.downloadPath.
		list.findViewById(R.id.action_mode_download).performClick();
		yes();
		assertTrue(tasks().get(0) instanceof TransferNotification);
		await(() -> ("song " + app.getString(R.string.download_success)).equals(toast()));
		assertEquals(40000, new File(AppConfig.downloadPath, "song.mp3").length());
	}

	@Test
	public void download_ofAnAnswerThatStatesNoSizeSavesAllOfIt() throws Exception {
		// A server that sends the file in two chunks, with neither Content-Length nor Content-Range
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", exchange -> {
			// A length of 0 makes the JDK server send a chunked body, so the client gets no size;
			// the flush sends the first 1000 bytes before the 300 ms pause, and the 2000 that
			// follow bring the expected total to 3000.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[1000]);
			exchange.getResponseBody().flush();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			exchange.getResponseBody().write(new byte[2000]);
			exchange.close();
		});
		chunked.start();
		try {
			// as MediaList hands on a selected item
			DownloadNotification download = new DownloadNotification("tune");
			download.protocolInfo = "http-get:*:audio/mpeg:*";
			download.url = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/tune.mp3";
			download.setState(6);
			TransferTaskManager.getInstance().addDownloadTask(download);
			await(() -> ("tune " + app.getString(R.string.download_success)).equals(toast()));
			assertEquals(3000, new File(sd, app.getString(R.string.sd_download) + "/tune.mp3").length());
		} finally {
			chunked.stop(0);
		}
	}

	@Test
	public void download_cancelledOrBrokenOffMidwayLeavesNoPartialFile() throws Exception {
		// Set before the transfer starts, as this test requires.
		AppConfig.chinaRegion = false; // as the region check at launch leaves it outside its networks
		Files.write(new File(lib, "song.mp3").toPath(), new byte[4000000]); // 4 s on the LAN
		File saved = new File(sd, app.getString(R.string.sd_download) + "/song.mp3");
		MediaList list = browse("Lib");
		select(list, 2);
		list.findViewById(R.id.action_mode_download).performClick();
		yes();
		// The wait for both progress and the partial file makes sure the cancel hits a transfer
		// already writing to disk.
		await(() -> progress() > 0 && saved.exists());
		// the user taps the notification: CancelTransfer asks, Yes cancels
		notifications().get(0).contentIntent.send();
		// Delivers the PendingIntent; the activity it starts is then built by hand, since
		// Robolectric only records started activities.
		idle();
		Robolectric.buildActivity(CancelTransfer.class, shadowOf(app).getNextStartedActivity()).setup();
		yes();
		await(() -> ("song " + app.getString(R.string.download_canceled)).equals(toast()));
		assertFalse(saved.exists());
		// again, and the server goes off the LAN midway
		list.findViewById(R.id.action_mode_download).performClick();
		yes();
		await(() -> progress() > 0 && saved.exists());
		DLNAInterface.getInstance().stopUpnp();
		await(() -> ("song " + app.getString(R.string.download_failed)).equals(toast()));
		assertFalse(saved.exists());
	}

	// ---- job 16: upload

	@Test
	public void job16_uploadCopiesTheFileIntoTheOtherServersFolder() {
		MediaList list = browse("Lib");
		select(list, 2);
		list.findViewById(R.id.action_mode_upload).performClick();
		// The server dialog lists servers in the same order as the control point, so the index
		// found by name is the row to tap.
		clickRow(serverIndex("Dest"));
		yes();
		await(() -> ("song " + app.getString(R.string.upload_success)).equals(toast()));
		assertEquals(40000, new File(dest, "song.mp3").length());
	}

	@Test
	public void upload_cancelledThroughItsNotificationStopsAndLeavesNoFile() throws Exception {
		// 4 MB keeps the upload running long enough to cancel it through its notification.
		Files.write(new File(lib, "clip.mp4").toPath(), new byte[4000000]); // 4 s on the LAN
		MediaList list = browse("Lib");
		select(list, 1);
		list.findViewById(R.id.action_mode_upload).performClick();
		clickRow(serverIndex("Dest"));
		yes();
		await(() -> progress() > 0);
		assertEquals("clip " + app.getString(R.string.uploading), notificationText(R.id.down_tv));
		// the user taps the notification: CancelTransfer asks, Yes cancels
		notifications().get(0).contentIntent.send();
		idle();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(CancelTransfer.class.getName(), tap.getComponent().getClassName());
		Robolectric.buildActivity(CancelTransfer.class, tap).setup();
		yes();
		await(() -> ("clip " + app.getString(R.string.upload_canceled)).equals(toast()));
		assertEquals(0, notifications().size());
		// Waits for the deletion because it may follow the toast rather than come before it.
		await(() -> !new File(dest, "clip.mp4").exists());
	}

	// ---- job 17: play lists

	@Test
	public void job17_threeGroupsOpenAnItemAndDeletingThePlayingItemStopsItsPlayer() {
		// lib browses Lib first when nothing is browsed yet, so this also builds a MediaList.
		ItemInfo clip = lib("clip");
		dmc().toggleItem(2, clip);
		TabPlayList tab = Robolectric.buildActivity(TabPlayList.class).setup().get();
		ListView groups = tab.findViewById(R.id.tab_playlist_listview);
		assertEquals(3, groups.getCount());
		assertEquals(app.getString(R.string.p_video), dmc().getGroup(1).name);
		// The group at position 1 is the video group, which opens the play list screen with type
		// 2.
		groups.performItemClick(null, 1, 1);
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(2, open.getIntExtra("type", 0));
		NewPlayList screen = Robolectric.buildActivity(NewPlayList.class, open).setup().get();
		ListView items = screen.findViewById(R.id.newplaylist);
		items.performItemClick(null, 0, 0);
		clickRow(0); // my phone
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(clip.objectId, NewPlayList.videoObjId);
		// the player shows the item; the play list is opened again over it and the item deleted
		Activity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
		// A long press on row 0 enters selection mode, which shows the delete button; the idle
		// lets the deletion reach the open player, which must then finish.
		screen.onItemLongClick(items, new View(screen), 0, 0);
		screen.findViewById(R.id.playlist_delete).performClick();
		idle();
		assertEquals(0, dmc().getGroupItemCount(2));
		assertTrue(player.isFinishing());
	}

	@Test
	public void playList_aScreenShownAgainAfterASecondOneClosedSelectsItsCurrentItems() {
		dmc().toggleItem(1, lib("song"));
		dmc().toggleItem(1, lib("clip"));
		Intent open = new Intent(app, NewPlayList.class).putExtra("type", 1);
		// The first screen is stopped but kept, as when a second screen opens over it.
		ActivityController<NewPlayList> first = Robolectric.buildActivity(NewPlayList.class, open).setup().pause().stop();
		// the player's own play list screen over it: an item deleted, the screen closed
		ActivityController<NewPlayList> second = Robolectric.buildActivity(NewPlayList.class, open).setup();
		// Deletes row 0, the song, and closes the second screen.
		second.get().onItemLongClick(second.get().findViewById(R.id.newplaylist), new View(app), 0, 0);
		second.get().findViewById(R.id.playlist_delete).performClick();
		second.pause().stop().destroy();
		NewPlayList screen = first.restart().resume().get();
		ListView items = screen.findViewById(R.id.newplaylist);
		// Restarting the first screen must reload the list, so only the clip is left, and a long
		// press counts one selected item and not two.
		assertEquals(1, items.getCount());
		assertEquals("clip", ((ItemInfo) items.getItemAtPosition(0)).name);
		screen.onItemLongClick(items, new View(screen), 0, 0);
		assertEquals("1" + app.getString(R.string.tab_selected),
				((TextView) screen.findViewById(R.id.action_mode_title)).getText().toString());
	}

	@Test
	public void playList_aClosedScreenIsToldOfNoFurtherChanges() {
		Intent open = new Intent(app, NewPlayList.class).putExtra("type", 1);
		ActivityController<NewPlayList> screen = Robolectric.buildActivity(NewPlayList.class, open).setup();
		// The listener the screen registered with the manager; after destroy it must no longer be
		// among the manager's listeners.
		Object handler = ReflectionHelpers.getField(screen.get(), "changeListener");
		screen.pause().stop().destroy();
		assertFalse(ReflectionHelpers.<List<?>>getField(dmc(), "listeners").contains(handler));
	}

	@Test
	public void playList_selectionIsDownloadedAndUploaded() {
		dmc().toggleItem(1, lib("song"));
		Intent open = new Intent(app, NewPlayList.class).putExtra("type", 1);
		NewPlayList screen = Robolectric.buildActivity(NewPlayList.class, open).setup().get();
		ListView items = screen.findViewById(R.id.newplaylist);
		screen.onItemLongClick(items, new View(screen), 0, 0);
		// The selection stays after the download, so upload works on the same item.
		screen.findViewById(R.id.playlist_download).performClick();
		yes();
		await(() -> new File(AppConfig.downloadPath, "song.mp3").length() == 40000);
		screen.findViewById(R.id.playlist_upload).performClick();
		clickRow(serverIndex("Dest"));
		yes();
		await(() -> new File(dest, "song.mp3").length() == 40000);
	}

	// ---- helpers

	private static DlnaManager dmc() {
		return DlnaManager.getInstance();
	}

	/** MediaList on a server's root, as TabServer opens it, once its first page is shown. */
	private MediaList browse(String name) {
		// Sets the server as TabServer does and browses its root, object id 0; the browse is
		// asynchronous, hence the wait for Lib's three entries.
		String udn = dmc().getServer(serverIndex(name)).udn;
		AppConfig.selectedServerUdn = udn;
		Intent intent = new Intent(app, MediaList.class).putExtra("serverUdn", udn).putExtra("serverObjId", "0")
				.putExtra("serverName", name);
		MediaList list = Robolectric.buildActivity(MediaList.class, intent).setup().get();
		await(() -> dmc().getTotalCount() == 3);
		return list;
	}

	private static int serverIndex(String name) {
		for (int i = 0; i < dmc().getServerCount(); i++) {
			if (name.equals(dmc().getServer(i).friendlyName)) {
				return i;
			}
		}
		throw new AssertionError("no server " + name);
	}

	/** An item of Lib, as the browse gave it. */
	private ItemInfo lib(String name) {
		// Browses Lib if nothing is browsed yet, then searches the manager's play items by name; a
		// missing name fails the test.
		if (dmc().getTotalCount() == 0) {
			browse("Lib");
		}
		for (int i = 0; i < dmc().getItemCount(); i++) {
			if (name.equals(dmc().getPlayItem(i).name)) {
				return dmc().getPlayItem(i);
			}
		}
		throw new AssertionError("no item " + name);
	}

	private static void click(MediaList list, int row) {
		ListView view = list.findViewById(R.id.media_listview);
		// The idle runs the work the click posted to the main looper before the caller checks
		// anything.
		view.performItemClick(view.getChildAt(row), row, row);
		idle();
	}

	/** A long press on the first row, taps on the others: the rows are marked once drawn. */
	private static void select(MediaList list, int... rows) {
		ListView view = list.findViewById(R.id.media_listview);
		// The long press on the first row starts selection; the wait then counts marked play items
		// until it equals the number of rows asked for.
		list.onItemLongClick(view, new View(list), rows[0], rows[0]);
		for (int i = 1; i < rows.length; i++) {
			click(list, rows[i]);
		}
		await(() -> {
			int marked = 0;
			for (int i = 0; i < dmc().getItemCount(); i++) {
				marked += dmc().getPlayItem(i).selected ? 1 : 0;
			}
			return marked == rows.length;
		});
	}

	/** A row of the showing list dialog (renderers, servers). */
	private static void clickRow(int row) {
		// Takes the latest dialog, so it acts on whichever list dialog was shown last.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listdialog_item);
		list.performItemClick(null, row, row);
		idle();
	}

	/** Yes in the showing question dialog. */
	private static void yes() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup buttons = dialog.findViewById(R.id.infodialog_buttons);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Matches the English label Yes and clicks every button that bears it.
			if ("Yes".contentEquals(((Button) buttons.getChildAt(i)).getText())) {
				buttons.getChildAt(i).performClick();
			}
		}
		idle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private String notificationText(int id) {
		View view = notifications().get(0).contentView.apply(app, null);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int progress() {
		List<Notification> all = notifications();
		// Zero while no notification is shown; otherwise the notification's RemoteViews are
		// inflated and the value of its progress bar is read.
		return all.isEmpty() ? 0 : ((android.widget.ProgressBar) all.get(0).contentView.apply(app, null)
				.findViewById(R.id.down_pb)).getProgress();
	}

	private static List<?> tasks() {
		// The manager's queue, read by reflection since it has no getter.
		return ReflectionHelpers.getField(TransferTaskManager.getInstance(), "tasks");
	}

	private static String toast() {
		// Runs the main looper first so a toast posted from another thread is shown; null when
		// none has been shown.
		idle();
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_msg)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

}
