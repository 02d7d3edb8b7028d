/*
 * Robolectric tests for the phone's own media server: the settings screen's switch, name and type
 * options, the share-path picker, the SQLite rows they save, and the Wi-Fi, SD card and phone-call
 * broadcasts handled while the service runs. Each test starts from a fresh state. The public
 * static AppConfig values are snapshotted before it and written back after it, and the manager
 * singletons are nulled by reflection on both sides. A temporary SD card with three 4000-byte
 * media files is registered as the mounted primary volume. Tests call launch() before opening
 * SettingsActivity, which then reads the settings row and scan paths that initDlna seeded.
 */
package com.talletia.fullshare.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.ContainerInfo2;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.common.receiver.EventDispatcher;
import com.talletia.fullshare.dmc.logic.BrowseTask;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.dmp.ui.MusicService;
import com.talletia.fullshare.dms.logic.DLNAService;
import com.talletia.fullshare.dms.logic.DlnaManager;
import com.talletia.fullshare.dms.logic.DlnaServerManager;
import com.talletia.fullshare.dms.logic.FileItem;
import com.talletia.fullshare.dms.ui.LocalFileActivity;
import com.talletia.fullshare.dms.ui.SettingsActivity;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 22-24: the phone's own media server (settings, share paths) and the system events. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/**
	 * Holds every public static AppConfig field with its value before the test, so restore() can
	 * undo the server name, share flags, state and addresses that tests overwrite.
	 */
	private final Map<Field, Object> config = new HashMap<>();
	private Application app;
	private File sd;

	@Before
	public void phone() throws Exception {
		// getFields returns only public fields. The static filter matters because f.get(null)
		// works only for static fields.
		for (Field f : AppConfig.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				config.put(f, f.get(null));
			}
		}
		// Runs before the application is read, so no manager left from an earlier test in the same
		// JVM keeps its handler, state or share paths.
		singletons();
		app = RuntimeEnvironment.getApplication();
		// the phone's SD card, as the device runner sets it: a mounted primary volume
		sd = Files.createTempDirectory("phone").resolve("sdcard").toFile();
		// Each file is created with its Music, Movies and Pictures folder. The share-path tests
		// browse these folders, and job23 later replaces photo.jpg with a real JPEG.
		for (String f : new String[] {"Music/song.mp3", "Movies/clip.mp4", "Pictures/photo.jpg"}) {
			new File(sd, f).getParentFile().mkdirs();
			Files.write(new File(sd, f).toPath(), new byte[4000]);
		}
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		// With every folder unchecked, buildScanPath falls back to the volume registered here (see
		// scanPathNestingAndFallbacks).
		storage(Environment.MEDIA_MOUNTED);
	}

	@After
	public void restore() throws Exception {
		// DLNAInterface is not among the singletons reset below, so a server it left running would
		// still be found by the next test's controller list.
		DLNAInterface.getInstance().stopServer();
		DLNAInterface.getInstance().stopUpnp();
		// Only job24 sets a PlayState source state, and PlayState is reset here rather than in
		// singletons().
		ReflectionHelpers.setStaticField(PlayState.class, "instance", null);
		for (Map.Entry<Field, Object> e : config.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
		singletons();
	}

	/**
	 * Both DlnaManager classes are reset: the dms one runs the phone's server, and the dmc one
	 * holds the controller's server list that server() reads. The next getInstance builds each one
	 * again.
	 */
	private static void singletons() {
		ReflectionHelpers.setStaticField(DlnaManager.class, "instance", null);
		ReflectionHelpers.setStaticField(DlnaServerManager.class, "instance", null);
		ReflectionHelpers.setStaticField(EventDispatcher.class, "instance", null);
		ReflectionHelpers.setStaticField(com.talletia.fullshare.dmc.logic.DlnaManager.class, "instance", null);
	}

	private void storage(String state) {
		ShadowEnvironment.setExternalStorageState(state);
		StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
		// The list is reset first, so repeated calls leave exactly one volume, whose state matches
		// the Environment state set above.
		shadowOf(sm).resetStorageVolumeList();
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sdcard", sd, "SD card", Process.myUserHandle(), state)
				.setIsPrimary(true).setIsRemovable(true).build());
	}

	/** What Main does at launch (DlnaManager.initDlna) with an activity of the app in front. */
	private static void launch() {
		AppConfig.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		DlnaManager.getInstance().initDlna();
	}

	/** The app killed and launched again: the stand-in's server goes with the process. */
	private static void relaunch() {
		DLNAInterface.getInstance().stopServer();
		DLNAInterface.getInstance().stopUpnp();
		// Forces 274, which the settings screen shows as unshared. Any running state seen after
		// launch must then come from what initDlna reads back from the saved settings.
		AppConfig.dmsServerState = 274;
		singletons();
		launch();
	}

	private static void idle() {
		// Messages posted to the main looper, including handler messages from worker threads, run
		// only when this drains them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls at most 250 times with a 20 ms sleep, about 5 seconds, draining the looper each
		// round. It returns quietly on timeout and leaves the failure to the caller's assertion.
		// The last idle() runs anything posted during the final sleep.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Gives the newest toast text, or null if none was shown. The text is read from each
		// toast's custom view through R.id.toast_msg.
		List<String> all = toasts();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	private static List<String> toasts() {
		List<String> texts = new ArrayList<>();
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			texts.add(((TextView) t.getView().findViewById(R.id.toast_msg)).getText().toString());
		}
		return texts;
	}

	/** The server of that name in the controller's server list (the server tab), or null. */
	private static DeviceInfo server(String name) {
		com.talletia.fullshare.dmc.logic.DlnaManager dmc = com.talletia.fullshare.dmc.logic.DlnaManager.getInstance();
		// Finds the first server in list order whose friendlyName matches. It gives null before
		// discovery has added the server and after it has been removed.
		for (int i = 0; i < dmc.getServerCount(); i++) {
			if (name.equals(dmc.getServer(i).friendlyName)) {
				return dmc.getServer(i);
			}
		}
		return null;
	}

	/** A container of the server, browsed as MediaList does. */
	private static ContainerInfo2 browse(DeviceInfo server, String id) throws Exception {
		// The task is built only to reach fetchContainer, which runs on the test thread and
		// returns the container to the caller.
		return new BrowseTask(null, server.udn, id, null, 0, 30, null).fetchContainer(server.udn, id, null, 0, 30, null);
	}

	/** Names of the containers in a container of the server. */
	private static List<String> folders(DeviceInfo server, String id) throws Exception {
		ContainerInfo2 c = browse(server, id);
		List<String> names = new ArrayList<>();
		// Names only sub-containers, not items, in the order the server returns them. Callers
		// compare them with ordered lists.
		for (int i = 0; i < c.getContainerCount(); i++) {
			names.add(c.getSubContainer(i).name);
		}
		return names;
	}

	/** The server states from now on, as the settings screen's handler gets them. */
	private static List<Integer> record() {
		List<Integer> states = new ArrayList<>();
		// The list grows on the main looper, so it fills only while idle() or await() drains it.
		DlnaServerManager.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				states.add(m.what);
			}
		});
		return states;
	}

	private static void tapSwitch(SettingsActivity s, int state) throws InterruptedException {
		s.findViewById(R.id.allow_switch).performClick();
		// Waits on the global state rather than the screen. The summary and switch changes arrive
		// later through handler messages.
		await(() -> AppConfig.dmsServerState == state);
		Thread.sleep(50); // the state's message follows the state at once
		idle();
	}

	private static void back(Activity a) {
		// Both events are needed. Activity starts tracking Back on key down and acts on it only at
		// the matching key up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void nameDialog(SettingsActivity s, String name) {
		s.findViewById(R.id.layout_medianame).performClick();
		// Child 0 of the button row applies the typed name, as job22 shows with mediaserver_info.
		// Job22 uses child 1 to close the dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.search_text)).setText(name);
		((ViewGroup) d.findViewById(R.id.searchdialog_buttons)).getChildAt(0).performClick();
	}

	private List<String> rows(String sql) {
		List<String> rows = new ArrayList<>();
		// Flags 0 is SQLiteDatabase.OPEN_READWRITE. Columns are joined with "|" in table order, so
		// a null column would appear as the text "null".
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("zMediaServer.db").getPath(), null, 0);
				Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = c.getString(i);
				}
				rows.add(String.join("|", row));
			}
		}
		return rows;
	}

	@Test
	public void job22SettingsSwitchNameTypesSavedAndAutoStart() throws Exception {
		// launch() must come first, so the settings row and share paths exist when the screen
		// loads them.
		launch();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		List<String> summaries = new ArrayList<>();
		((TextView) s.findViewById(R.id.allow_share_summary)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence t, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence t, int a, int b, int c) {
			}

			public void afterTextChanged(Editable t) {
				summaries.add(t.toString());
			}
		});
		// Read before the rename, because the server stays listed under the default name until the
		// dialog changes it.
		String name = AppConfig.dmsServerName;
		tapSwitch(s, 273);
		// The two summaries show that the screen passed through turning on before sharing.
		assertEquals(Arrays.asList(s.getString(R.string.sum_turning_on), s.getString(R.string.sum_sharing)), summaries);
		// While sharing, the type checkboxes are disabled.
		assertFalse(s.findViewById(R.id.customcheckbox_video).isEnabled());
		await(() -> server(name) != null);
		// Root "0" holds one container for each shared type, and all three types are on by
		// default.
		assertEquals(Arrays.asList("Music", "Videos", "Images"), folders(server(name), "0"));

		tapSwitch(s, 274);
		await(() -> server(name) == null);
		assertNull(server(name));
		assertEquals(s.getString(R.string.sum_unshared), text(s, R.id.allow_share_summary));

		// A name of only spaces is rejected: the cannot_empty toast is shown and the dialog stays
		// open. Child 1 then closes it without a change.
		nameDialog(s, "  ");
		assertEquals(s.getString(R.string.cannot_empty), toast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.searchdialog_buttons)).getChildAt(1).performClick();
		nameDialog(s, "Den Phone");
		assertEquals("Den Phone", text(s, R.id.mediaserver_info));
		// Turns video sharing off, so after the restart the root lists only Music and Images.
		s.findViewById(R.id.customcheckbox_video).performClick();
		tapSwitch(s, 273);
		await(() -> server("Den Phone") != null);
		assertEquals(Arrays.asList("Music", "Images"), folders(server("Den Phone"), "0"));

		back(s);
		assertTrue(s.isFinishing());
		assertEquals(Arrays.asList("1|Den Phone|1|0|1"), rows("select * from table_dms_settings"));
		relaunch();
		assertEquals(273, AppConfig.dmsServerState);
		await(() -> server("Den Phone") != null);
		assertEquals(Arrays.asList("Music", "Images"), folders(server("Den Phone"), "0"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void job23SharePathsChosenSavedAndServed() throws Exception {
		// Writes a real 8x8 JPEG over the zero-filled file. The NATIVE graphics mode on this test
		// makes compress produce real image bytes.
		try (FileOutputStream photo = new FileOutputStream(new File(sd, "Pictures/photo.jpg"))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		launch();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity s = settings.get();
		s.findViewById(R.id.layout_sharepath).performClick();
		// The share-path row starts LocalFileActivity for a result. The test builds that activity
		// from the same intent and pauses the settings screen, so resume() later reloads the shown
		// paths.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(LocalFileActivity.class.getName(), started.intent.getComponent().getClassName());
		settings.pause();
		LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class, started.intent).setup().get();
		ListView list = (ListView) files.findViewById(R.id.file_listview);
		idle();
		// the card's root is shared from the first launch: uncheck it, open it, check two folders
		assertEquals(1, list.getCount());
		// Tapping the check area toggles the row. Tapping the item opens the folder, whose path
		// becomes the title.
		list.getChildAt(0).findViewById(R.id.check_layout_area).performClick();
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals(sd.getPath(), text(files, R.id.title_localfile));
		// The adapter position is also used as a child index. This relies on every row being laid
		// out from position 0, which holds for three folders.
		for (int i = 0; i < list.getCount(); i++) {
			String folder = ((FileItem) list.getItemAtPosition(i)).name;
			if (folder.equals("Music") || folder.equals("Pictures")) {
				list.getChildAt(i).findViewById(R.id.check_layout_area).performClick();
				idle();
			}
		}
		// The first Back returns to the card's root and the second finishes the screen. By then
		// the two checked folders are stored and the unchecked root is gone.
		back(files);
		back(files);
		assertTrue(files.isFinishing());
		assertEquals(Arrays.asList(sd + "/Music|Music", sd + "/Pictures|Pictures"),
				rows("select * from table_dms_scanpath order by scanName"));
		settings.resume();
		// The settings screen joins the stored paths with ";".
		assertEquals(sd + "/Music;" + sd + "/Pictures", text(s, R.id.sharepath_info));

		tapSwitch(s, 273);
		String name = AppConfig.dmsServerName;
		await(() -> server(name) != null);
		// Containers "1" and "3" both list the share folders. The object id of Pictures under "3"
		// is taken from the browse result, not assumed.
		assertEquals(Arrays.asList("Music", "Pictures"), folders(server(name), "1"));
		assertEquals(Arrays.asList("Music", "Pictures"), folders(server(name), "3"));
		// a picture of the phone's is listed under Images (its size is read with BitmapFactory)
		ContainerInfo2 pictures = browse(server(name), browse(server(name), "3").getSubContainer(1).objectId);
		assertEquals("photo", pictures.getItem(0).name);
	}

	private void wifi(NetworkInfo.State state) {
		// Sends a Wi-Fi NetworkInfo with the given state as the system network-change broadcast,
		// then drains the looper so the receivers' UI changes are visible.
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		idle();
	}

	private void call(int state, String extra) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow's call state is set before the broadcast, so a receiver reading
		// TelephonyManager and one reading EXTRA_STATE see the same state.
		shadowOf(tm).setCallState(state, "5550100");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
		idle();
	}

	private int musicCommand() {
		Intent i = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", i);
		assertEquals(MusicService.class.getName(), app.getPackageManager().resolveService(i, 0).serviceInfo.name);
		// Gives -1 when the started intent has no "cmd" extra, which makes the caller's equality
		// check fail.
		return i.getIntExtra("cmd", -1);
	}

	@Test
	public void job24WifiSdCardAndCallsThroughDlnaServiceReceivers() throws Exception {
		launch();
		// Robolectric only records the start request. The service is therefore created and started
		// by hand from that intent, so its receivers take part.
		DlnaManager.getInstance().startDlnaService();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DLNAService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);
		Robolectric.buildService(DLNAService.class, start).create().startCommand(0, 1);
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		nameDialog(s, "Den Phone");
		tapSwitch(s, 273);

		// Wi-Fi lost: the wait dialog; back on another address: it stays; on the kept one (wlan0's) it goes
		wifi(NetworkInfo.State.DISCONNECTED);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals(s.getString(R.string.wifidisconnected), ((TextView) wait.findViewById(R.id.alert_info_txt)).getText().toString());
		// The SSID is kept the same, so the two reconnects differ only in the address.
		AppConfig.wifiSsid = DlnaManager.getInstance().getWifiSsid();
		AppConfig.ipAddress = "another address";
		wifi(NetworkInfo.State.CONNECTED);
		assertTrue(wait.isShowing());
		// This is the wlan0 address of the machine running the tests. Without one it is null and
		// the dialog stays, which the assertion allows.
		String ip = DlnaManager.getInstance().getIpAddressByInterface("wlan0");
		AppConfig.ipAddress = ip;
		wifi(NetworkInfo.State.CONNECTED);
		assertEquals("dismissed unless the host has no wlan0", ip == null, wait.isShowing());

		// SD card removed and mounted: toasts, and the running server restarts each time
		List<Integer> states = record();
		storage(Environment.MEDIA_REMOVED);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(sd)));
		await(() -> states.size() == 4);
		assertTrue(toasts().contains(s.getString(R.string.sd_removed)));
		storage(Environment.MEDIA_MOUNTED);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
		await(() -> states.size() == 8);
		assertTrue(toasts().contains(s.getString(R.string.sd_loaded)));
		assertEquals(Arrays.asList(272, 274, 265, 273, 272, 274, 265, 273), states);
		// restarted as the settings screen started it, before Back saved its name
		await(() -> server("Den Phone") != null);
		assertNotNull(server("Den Phone"));

		// a call while music plays on the phone: pause (3) to MusicService, and resume (8) at its end
		PlayState.getInstance().setSourceState(1);
		call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(3, musicCommand());
		PlayState.getInstance().setSourceState(3);
		call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(8, musicCommand());
	}
	private static FileItem item(String path, boolean checked) {
		// Builds a share-path item whose name is the last path segment. No other field is set.
		FileItem f = new FileItem();
		f.path = path;
		f.name = new File(path).getName();
		f.checked = checked;
		return f;
	}

	@Test
	public void scanPathNestingAndFallbacks() {
		AppConfig.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		DlnaServerManager m = DlnaServerManager.getInstance();
		String music = sd + "/Music";
		// no folder checked yet (share paths shown before any was loaded): none is held
		assertFalse(m.containsItem(item(music, false)));
		m.updateItem(item(music + "/Rock", true));
		m.updateItem(item(sd + "/Musicals", true));
		// checking a folder drops the folders below it, not a sibling sharing its prefix
		m.updateItem(item(music, true));
		// Rock lies below Music, so checking Music drops it. "Musicals" starts with the text
		// ".../Music" but is a sibling, so it stays. It comes first because it was added first.
		assertEquals(sd + "/Musicals;" + music, m.buildScanPath());
		// The comparison ignores case: an upper-cased copy of the path still counts as held.
		assertTrue(m.containsItem(item(music.toUpperCase(), false)));
		assertFalse(m.containsItem(item(music + "/Rock", false)));
		m.updateItem(item(music, false));
		m.updateItem(item(sd + "/Musicals", false));
		// nothing checked: the storage volumes; none: the phone's default
		assertEquals(sd.getPath(), m.buildScanPath());
		m.updateItem(item(sd.getPath(), false));
		shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).resetStorageVolumeList();
		assertEquals("/sdcard", m.buildScanPath());
	}

	@Test
	public void settingsRowAndScanPathsSeededSavedAndReadBack() {
		launch();
		String name = AppConfig.dmsServerName;
		// Launch seeds a settings row with the first column 0, the current name and all three
		// types on. The only seeded share path is the card root, stored with its folder name.
		assertEquals(Arrays.asList("0|" + name + "|1|1|1"), rows("select * from table_dms_settings"));
		assertEquals(Arrays.asList(sd + "|" + sd.getName()), rows("select * from table_dms_scanpath"));
		// an empty list leaves the stored paths; a list replaces them
		DlnaManager.getInstance().saveScanPaths(new ArrayList<FileItem>());
		assertEquals(Arrays.asList(sd + "|" + sd.getName()), rows("select * from table_dms_scanpath"));
		DlnaManager.getInstance().saveScanPaths(new ArrayList<>(Arrays.asList(item(sd + "/Music", true), item(sd + "/Movies", true))));
		AppConfig.autoStart = 1;
		AppConfig.dmsServerName = "Kitchen";
		AppConfig.shareMusic = 0;
		AppConfig.shareImage = 0;
		DlnaManager.getInstance().saveSettings();
		AppConfig.shareMusic = AppConfig.shareVideo = AppConfig.shareImage = 1;
		relaunch();
		assertEquals("Kitchen", AppConfig.dmsServerName);
		assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(AppConfig.shareMusic, AppConfig.shareVideo, AppConfig.shareImage));
		// Saved with autoStart 1, so relaunch brings the server up without the switch.
		assertEquals(273, AppConfig.dmsServerState);
		assertEquals(sd + "/Music;" + sd + "/Movies", DlnaServerManager.getInstance().buildScanPath());
	}

	@Test
	public void serverStateCodesOnTheSettingsScreen() throws Exception {
		launch();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Switch sw = (Switch) s.findViewById(R.id.allow_switch);
		View path = s.findViewById(R.id.layout_sharepath);
		// Parallel arrays give, for each code, the expected summary, switch checked, switch
		// enabled and share-path row enabled. Only 274 enables the options, and the switch is
		// disabled during 265 and 272.
		int[] codes = {265, 273, 272, 274};
		int[] summaries = {R.string.sum_turning_on, R.string.sum_sharing, R.string.sum_turning_off, R.string.sum_unshared};
		boolean[] checked = {false, true, true, false};
		boolean[] switchOn = {false, true, false, true};
		boolean[] optionsOn = {false, false, false, true};
		for (int i = 0; i < codes.length; i++) {
			DlnaServerManager.getInstance().setState(codes[i]);
			idle();
			assertEquals(codes[i], AppConfig.dmsServerState);
			assertEquals(s.getString(summaries[i]), text(s, R.id.allow_share_summary));
			assertEquals(checked[i], sw.isChecked());
			assertEquals(switchOn[i], sw.isEnabled());
			assertEquals(optionsOn[i], path.isEnabled());
		}
		// a start while running and a stop while stopped are not made
		List<Integer> states = record();
		// The state is forced directly. A start while 273 and an async stop while 274 must both be
		// skipped, and the sleep gives any stop thread time to post. An empty list shows that no
		// state message was sent.
		AppConfig.dmsServerState = 273;
		DlnaServerManager.getInstance().startServer("x", 1, 1, 1, false);
		AppConfig.dmsServerState = 274;
		DlnaServerManager.getInstance().stopServerAsync();
		Thread.sleep(100);
		idle();
		assertEquals(new ArrayList<Integer>(), states);
	}

	@Test
	public void failedStartShowsDmsStartFailed() throws Exception {
		launch();
		// the saved share folder is gone (another card): the server cannot start
		DlnaServerManager.getInstance().updateItem(item(sd.getPath(), false));
		DlnaServerManager.getInstance().updateItem(item(sd + "/Gone", true));
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		String name = AppConfig.dmsServerName;
		tapSwitch(s, 275);
		assertEquals(s.getString(R.string.dms_start_failed), toast());
		// After the failure the screen returns to unshared, the share-path row is enabled again
		// and the server UDN is cleared.
		assertFalse(((Switch) s.findViewById(R.id.allow_switch)).isChecked());
		assertEquals(s.getString(R.string.sum_unshared), text(s, R.id.allow_share_summary));
		assertTrue(s.findViewById(R.id.layout_sharepath).isEnabled());
		assertEquals("", AppConfig.dmsServerUdn);
		// The wait gives any late announcement time to arrive. The failed server must still be
		// absent from the controller's list.
		Thread.sleep(200);
		idle();
		assertNull(server(name));
	}
}
