/*
 * Drives the app's launch path under Robolectric. Main is built and resumed, a Wi-Fi broadcast is
 * sent, and each test then waits for what the app starts, reading started activities and services
 * off the shadow application's queues, where every read consumes an entry. The update check
 * answers from a temporary XML file named in the update.xml system property, or meets no server,
 * or meets one that stalls. App singletons and AppConfig flags are cleared by reflection before
 * and after each test. Exits are detected through ShadowProcess.wasKilled, which
 * ShadowProcess.reset clears between exits within one test. Dialogs are matched by their set_title
 * text and buttons by their label.
 */
package com.talletia.fullshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.UncaughtExceptionLogger;
import com.talletia.fullshare.common.receiver.EventDispatcher;
import com.talletia.fullshare.common.receiver.SystemReceiver;
import com.talletia.fullshare.common.taskqueue.Task;
import com.talletia.fullshare.common.taskqueue.TaskQueue;
import com.talletia.fullshare.common.ui.AppManager;
import com.talletia.fullshare.dmc.logic.TaskManager;
import com.talletia.fullshare.dmc.ui.AppHelp;
import com.talletia.fullshare.dmc.ui.Help;
import com.talletia.fullshare.dmc.ui.MainPage;
import com.talletia.fullshare.dms.logic.DLNAService;
import com.talletia.fullshare.dms.ui.ShowToast;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;

import host.UpdateServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 1-7 of JOBS.md: launch (Main.run), update check, running-service check, help, main page, exit and
 * crash handling, driven through the app's own classes as the program joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class StartJobsTest {

	/**
	 * The Robolectric application; its shadow holds the queues of started and stopped activities
	 * and services that the helpers drain.
	 */
	private Application app;
	/**
	 * The default handler from before the test, put back in tearDown because job7 expects launch
	 * to install the app's own logger.
	 */
	private Thread.UncaughtExceptionHandler handlerBefore;
	/**
	 * Stays null unless serveVersion ran; JUnit builds a new instance for each test, so it never
	 * carries over.
	 */
	private File xml;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Saved before anything launches, so the handler a launch installs does not leak into
		// later tests.
		handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
		// Runs here as well as in tearDown, so the first test also starts from cleared singletons.
		resetApp();
	}

	// The app's singletons fresh (the tabs' listeners go with them), no current activity, the checks
	// as before system.properties is read
	private static void resetApp() {
		// The dms and dmc packages each have their own DlnaManager, so both are named in full.
		for (Class<?> type : new Class<?>[] {AppManager.class, EventDispatcher.class,
				com.talletia.fullshare.dms.logic.DlnaManager.class, com.talletia.fullshare.dmc.logic.DlnaManager.class}) {
			// Clearing the static field named instance makes the next getInstance call build the
			// object anew, dropping listeners an earlier test registered.
			ReflectionHelpers.setStaticField(type, "instance", null);
		}
		// No activity is current until Main or MainPage sets one.
		AppConfig.currentActivity = null;
		AppConfig.checkUpdate = false;
		AppConfig.trialMode = false;
	}

	@After
	public void tearDown() throws Exception {
		// Stops the UPnP stack before the singletons are cleared, so the next test's launch starts
		// it again.
		DLNAInterface.getInstance().stopUpnp();
		resetApp();
		// Undoes serveVersion. UpdateServer.stop and clearProperty run even in tests that never
		// served a version.
		UpdateServer.stop();
		System.clearProperty("update.xml");
		Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
		// Guards the tests that never called serveVersion.
		if (xml != null) {
			xml.delete();
		}
	}

	/** The update server stand-in answers with a version XML of this version. */
	private void serveVersion(int version) throws Exception {
		// The file is written fully before the property names it and the server starts, so a fetch
		// never sees a half-written answer.
		xml = File.createTempFile("update", ".xml");
		// For example, serveVersion(2) puts <version>2</version> and the APK URL on port 18080
		// into the file; job2 later expects that same URL as the ACTION_VIEW data.
		Files.writeString(xml.toPath(), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<version>" + version
				+ "</version>\n<url>http://127.0.0.1:18080/fullshare.apk</url>\n</update>\n");
		System.setProperty("update.xml", xml.getPath());
		UpdateServer.start();
	}

	/** Runs the main looper until the condition holds (Main.run and the fetch work on their own threads). */
	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		// Allows 20 s of wall time, twice the limit of RealTime.await, because the update fetch
		// may wait out a network read timeout.
		long end = System.currentTimeMillis() + 20000;
		// Unlike RealTime.await, only runs main-looper tasks already due and never moves the
		// looper clock forward. The 10 ms sleep gives the app's own threads time to post their
		// results.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// fail throws, so the loop ends here on timeout.
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static String title(Dialog dialog) {
		TextView title = dialog.findViewById(R.id.set_title);
		// A dialog without a set_title view yields an empty title. awaitDialog then simply keeps
		// waiting instead of throwing.
		return title == null ? "" : title.getText().toString();
	}

	private static Dialog awaitDialog(String title) throws InterruptedException {
		// Only the latest dialog is looked at. An older dialog still showing with the wanted title
		// is never matched once a newer one appears.
		await("dialog " + title, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && title.equals(title(ShadowDialog.getLatestDialog())));
		return ShadowDialog.getLatestDialog();
	}

	private static void press(Dialog dialog, String text) {
		// Searches the whole decor view, because the app's dialogs use their own layouts rather
		// than the standard dialog buttons.
		View button = find(dialog.getWindow().getDecorView(), text);
		assertNotNull("button " + text, button);
		button.performClick();
		// Runs what the click posted to the main looper, so callers can assert its effects at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		// contentEquals compares against the CharSequence from getText, which may be a Spanned
		// rather than a String.
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return view;
		}
		// Depth-first in child order; the first matching button wins.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Main launched as the phone does, without Wi-Fi: the no-Wi-Fi dialog shows. */
	private ActivityController<Main> launchWithoutWifi() throws InterruptedException {
		// setup drives Main through create, start and resume. The method returns only after the
		// dialog titled no_wifi_network is the latest shown.
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		awaitDialog(app.getString(R.string.no_wifi_network));
		return main;
	}

	/** Wi-Fi connects: the broadcast the phone sends. */
	private void connectWifi() {
		// Arguments: detailed state CONNECTED, type Wi-Fi, subtype 0, available, and state
		// CONNECTED. This is the extra the system broadcast carries.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		// Delivers the broadcast to receivers registered on the main looper before the caller
		// waits on what they start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent awaitStarted(Class<?> type) throws InterruptedException {
		// A one-element array lets the lambda record the match, since locals it captures must be
		// effectively final.
		Intent[] found = new Intent[1];
		await(type.getSimpleName() + " started", () -> {
			// Each read removes the intent from the queue. Starts that came before the wanted
			// class are dropped, and later getNextStartedActivity calls only see starts that
			// follow it.
			Intent next = shadowOf(app).getNextStartedActivity();
			// Stops as soon as the class is found, leaving any later starts queued for the caller.
			while (next != null && found[0] == null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
				}
				next = shadowOf(app).getNextStartedActivity();
			}
			return found[0] != null;
		});
		return found[0];
	}

	private void awaitDlnaServiceStarted() throws InterruptedException {
		await("DLNAService started", () -> {
			// One started service is taken per poll, so a start of another service is dropped
			// while waiting.
			Intent service = shadowOf(app).getNextStartedService();
			// Resolved through the package manager rather than read from getComponent, so an
			// intent that names the service only by action also matches.
			return service != null && DLNAService.class.getName().equals(
					app.getPackageManager().resolveService(service, 0).serviceInfo.name);
		});
	}

	/** Launch, Wi-Fi, no update server: the main page, built as the phone builds it; Main destroyed. */
	private ActivityController<MainPage> launchToMainPage() throws InterruptedException {
		// Order matters. MainPage is awaited before the DLNA service because the service queue is
		// only drained once the page start has been seen.
		ActivityController<Main> main = launchWithoutWifi();
		connectWifi();
		Intent intent = awaitStarted(MainPage.class);
		awaitDlnaServiceStarted();
		// Built from the intent Main sent, so MainPage sees the extras exactly as Main set them.
		ActivityController<MainPage> page = Robolectric.buildActivity(MainPage.class, intent).setup();
		// Main is destroyed after the page exists, as happens when one activity starts the next.
		main.pause().stop().destroy();
		return page;
	}

	private static boolean stoppedDlnaService(ShadowApplication shadow) {
		// Drains stopped services up to the first match. Stops after the match stay queued, and an
		// empty queue gives false.
		for (Intent stop = shadow.getNextStoppedService(); stop != null; stop = shadow.getNextStoppedService()) {
			// Matched by action, which is how the stop intent names the service.
			if ("com.talletia.fullshare.dms.logic.DLNAService".equals(stop.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void job1_launchWithoutWifiThenConnectedStartsDlnaAndHelpOnFirstRun() throws Exception {
		// Version 1 matches the installed version, so no update dialog comes up.
		serveVersion(1);
		launchWithoutWifi();
		connectWifi();
		// Same version as installed, first run: the help pages; the DLNA service is started after
		awaitStarted(AppHelp.class);
		awaitDlnaServiceStarted();
		// The service, as the phone creates it, registers its three system receivers
		Robolectric.buildService(DLNAService.class).create();
		int receivers = 0;
		// Counts only SystemReceiver instances among every receiver registered with the
		// application.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			receivers += wrapper.broadcastReceiver instanceof SystemReceiver ? 1 : 0;
		}
		assertEquals(3, receivers);
	}

	@Test
	public void job1_noWifiYesOpensSettingsAndWaitsNoExits() throws Exception {
		// The dialog is read from Main's own field, the one the no-Wi-Fi dialog was shown from.
		Dialog dialog = ((Main) launchWithoutWifi().get()).dialog;
		press(dialog, app.getString(R.string.btn_yes));
		// This is the first activity started since launch, so Yes must start the Wi-Fi settings
		// before anything else.
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// The dialog stays up after Yes, so the user can still answer No on returning from the
		// settings.
		assertTrue(dialog.isShowing());
		press(dialog, app.getString(R.string.btn_no));
		await("exit", () -> ShadowProcess.wasKilled(Process.myPid()));
		// On the No path the DLNA service is never started.
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void job2_otherVersionShowsUpdateDialogYesOpensItsUrlAndExits() throws Exception {
		// Version 2 differs from the installed version, which brings up the update dialog.
		serveVersion(2);
		launchWithoutWifi();
		connectWifi();
		Dialog dialog = awaitDialog(app.getString(R.string.update_title));
		press(dialog, app.getString(R.string.btn_yes));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18080/fullshare.apk", view.getDataString());
		// Checked without waiting: the exit must happen inside the click or the idle that press
		// runs after it.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void job2_otherVersionNoAndFailedFetchGoOnToMainPage() throws Exception {
		serveVersion(2);
		launchWithoutWifi();
		connectWifi();
		// No continues the launch instead of exiting.
		press(awaitDialog(app.getString(R.string.update_title)), app.getString(R.string.btn_no));
		awaitStarted(MainPage.class);
		// No server (nothing listens at the UpdateServer address): the main page, even on a first run
		UpdateServer.stop();
		launchToMainPage();
	}

	@Test
	public void job2_tasksThatDiedAndAnAnswerThatStallsStillGoOnToMainPage() throws Exception {
		// Two tasks of the shared queue (it has two workers) die of an exception
		ReflectionHelpers.setStaticField(TaskManager.class, "instance", null);
		// Two failing tasks, one per worker, so both workers have thrown before the launch needs
		// one.
		for (int i = 0; i < 2; i++) {
			TaskManager.getInstance().submit(new Task() {
				public void runTask() {
					throw new IllegalStateException("task failed");
				}

				public void onCancelTask() {
				}
			});
		}
		// The executor is private, so it is read by reflection.
		TaskQueue queue = ReflectionHelpers.getField(TaskManager.getInstance(), "executor");
		// Waits until no worker counts an active task. The launch's fetch then needs a worker
		// after both failures.
		await("failed workers freed", () -> queue.getActiveCount() == 0);
		// The update server sends its headers, then nothing: the read times out after 5 s
		HttpServer stalled = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		stalled.createContext("/", exchange -> {
			// Announces a 100-byte body and then holds the exchange for 8 s, longer than the read
			// timeout.
			exchange.sendResponseHeaders(200, 100);
			try {
				Thread.sleep(8000);
			} catch (InterruptedException e) {
			}
			exchange.close();
		});
		stalled.start();
		try {
			launchWithoutWifi();
			connectWifi();
			awaitStarted(MainPage.class);
		} finally {
			// Stopped in finally, so the port is released for later tests even when the launch
			// fails.
			stalled.stop(0);
		}
	}

	@Test
	public void job3_runningServiceDialogYesClosesItAndGoesOnNoExits() throws Exception {
		// A running service of another package, listed through the shadow ActivityManager, which
		// the launch is expected to detect and warn about.
		ActivityManager.RunningServiceInfo wfd = new ActivityManager.RunningServiceInfo();
		wfd.service = new ComponentName("com.qualcomm.wfd.client", "com.qualcomm.wfd.client.WfdService");
		ActivityManager am = (ActivityManager) app.getSystemService(ActivityManager.class);
		shadowOf(am).setServices(Collections.singletonList(wfd));
		launchWithoutWifi();
		connectWifi();
		press(awaitDialog(app.getString(R.string.attention)), app.getString(R.string.btn_yes));
		// Every started activity is read; once the killapp action is found, |= keeps the flag
		// true.
		boolean killApp = false;
		for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
			killApp |= "com.qualcomm.wfd.client.killapp".equals(started.getAction());
		}
		assertTrue(killApp);
		// After Yes the launch goes on and starts the DLNA service.
		awaitDlnaServiceStarted();

		// A second launch in the same test, with the service still listed, checks the No answer.
		launchWithoutWifi();
		connectWifi();
		press(awaitDialog(app.getString(R.string.attention)), app.getString(R.string.btn_no));
		// Checked right after press, so No must exit within the click.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void job4_helpPagesDotsButtonsAndHelpScreen() throws Exception {
		AppHelp help = Robolectric.buildActivity(AppHelp.class).setup().get();
		// Runs work the pages posted during setup before the pager is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The pager has four help pages.
		assertEquals(4, help.viewPager.getAdapter().getCount());
		((View) help.pages.get(0)).findViewById(R.id.btn_page1).performClick();
		// getCurrentItem is zero-based, so the first page's button leads to item 1, the second
		// page.
		assertEquals(1, help.viewPager.getCurrentItem());
		// The indicator of the current page shows its number and the bg_point_02 image, while the
		// others, such as text_01, are blank.
		assertEquals("2", ((TextView) help.findViewById(R.id.text_02)).getText().toString());
		assertEquals(R.drawable.bg_point_02, shadowOf(((ImageView) help.findViewById(R.id.image_02)).getDrawable()).getCreatedFromResId());
		assertEquals("", ((TextView) help.findViewById(R.id.text_01)).getText().toString());
		((View) help.pages.get(1)).findViewById(R.id.btn_two1).performClick();
		((View) help.pages.get(2)).findViewById(R.id.btn_three1).performClick();
		// Two more next buttons bring the pager to item 3, whose indicator reads 4.
		assertEquals("4", ((TextView) help.findViewById(R.id.text_04)).getText().toString());
		((View) help.pages.get(3)).findViewById(R.id.btn_four1).performClick();
		// The last page's button leaves the help for MainPage.
		assertEquals(MainPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Help screen = Robolectric.buildActivity(Help.class).setup().get();
		View gestures = screen.findViewById(R.id.gestures);
		// All events share one down time, as one gesture does.
		long t = SystemClock.uptimeMillis();
		// Starts at x 430. Five moves of 64 px each end at 430 - 5 * 64 = 110, the x of the UP
		// event, so the finger sweeps 320 px leftward at a constant y within 60 ms.
		gestures.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 430, 300, 0));
		for (int i = 1; i <= 5; i++) {
			gestures.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 430 - i * 64, 300, 0));
		}
		gestures.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 110, 300, 0));
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull(toast);
		// The toast's text is taken from the first TextView in its view, whatever layout the toast
		// uses.
		assertTrue(((TextView) find(toast.getView(), TextView.class)).getText().toString().startsWith("Version: "));
		screen.findViewById(R.id.help_btn).performClick();
		// help_btn closes the help screen.
		assertTrue(screen.isFinishing());
	}

	/**
	 * Tests the view itself before its children, so a matching root is returned without searching
	 * further.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		// The instanceof test in the loop condition makes a view without children end the loop at
		// once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void job5_mainPageTabsMoreMenuAndBackTwiceExits() throws Exception {
		MainPage page = launchToMainPage().get();
		android.support.v4.view.ViewPager pager = page.findViewById(R.id.list_item_vpager);
		// MainPage shows three tabs in its pager.
		assertEquals(3, pager.getAdapter().getCount());
		// Tapping a tab title selects its zero-based pager item: tv3 selects 2 and tv2 selects 1.
		page.findViewById(R.id.list_item_tv3).performClick();
		assertEquals(2, pager.getCurrentItem());
		page.findViewById(R.id.list_item_tv2).performClick();
		assertEquals(1, pager.getCurrentItem());
		page.findViewById(R.id.layout_menu).performClick();
		android.widget.ListView menu = (android.widget.ListView) find(
				shadowOf(app).getLatestPopupWindow().getContentView(), android.widget.ListView.class);
		assertEquals(3, menu.getAdapter().getCount());
		// The first menu row opens Help.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertEquals(Help.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// One KeyEvent serves both presses. onKeyDown is called directly, so no key-up or dispatch
		// is involved.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Runs the posted toast before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The first back press only shows a toast.
		assertTrue(!page.isFinishing());
		assertNotNull(ShadowToast.getLatestToast());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second back press exits.
		await("exit", () -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(page.isFinishing());
	}

	@Test
	public void mainPageResumesPausesAndDestroysItsTabsWithIt() throws Exception {
		ActivityController<MainPage> page = launchToMainPage();
		// The tabs are activities hosted by MainPage's private LocalActivityManager, looked up by
		// their ids view1 and view3.
		LocalActivityManager tabs = ReflectionHelpers.getField(page.get(), "localActivityManager");
		Activity servers = tabs.getActivity("view1");
		Activity playLists = tabs.getActivity("view3");
		// isResumed is not public, so it is called by reflection.
		assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(playLists, "isResumed"));
		page.pause();
		assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(playLists, "isResumed"));
		// Destroying the page must destroy every hosted tab, not only the one showing.
		page.stop().destroy();
		assertTrue(servers.isDestroyed() && playLists.isDestroyed());
	}

	@Test
	public void job6_exitShowsWaitDialogReleasesAndFinishes() throws Exception {
		MainPage page = launchToMainPage().get();
		// Starts the exit by hand, the way the app's exit path begins it.
		AppManager.getInstance().showWaitDialog();
		await("exit", () -> ShadowProcess.wasKilled(Process.myPid()));
		// The wait dialog is a ProgressDialog and is the latest one shown.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(stoppedDlnaService(shadowOf(app)));
		assertTrue(page.isFinishing());
	}

	@Test
	public void job6_backgroundNotificationReopensAndOtherExits() throws Exception {
		ActivityController<MainPage> page = launchToMainPage();
		// Sent to the background without being destroyed, the page posts exactly one notification.
		page.pause().stop();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(nm).getActiveNotifications().length);
		Notification note = shadowOf(nm).getActiveNotifications()[0].getNotification();
		// An ongoing notification, which the user cannot clear while the app runs.
		assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Its content intent reopens MainPage.
		assertEquals(MainPage.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
		page.restart().resume();
		// Coming back to the front removes the notification.
		assertEquals(0, shadowOf(nm).getActiveNotifications().length);

		// Low memory: the notice, its OK starts the exit
		page.get().onLowMemory();
		press(awaitDialog(app.getString(R.string.app_name)), app.getString(R.string.btn_ok));
		await("exit on low memory", () -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(stoppedDlnaService(shadowOf(app)));

		// A swipe from recents, and ShowToast: release and exit at once
		ShadowProcess.reset();
		Robolectric.buildService(DLNAService.class).create().get().onTaskRemoved(null);
		// Checked without waiting: this exit happens within onTaskRemoved itself.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()) && stoppedDlnaService(shadowOf(app)));
		ShadowProcess.reset();
		// Merely building and resuming ShowToast starts the exit.
		Robolectric.buildActivity(ShowToast.class).setup();
		await("exit from ShowToast", () -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(stoppedDlnaService(shadowOf(app)));
	}

	@Test
	public void job7_uncaughtExceptionLoggerInstalledAtStartReleasesAndExits() throws Exception {
		// Cleared first, so any handler found after launch can only have been installed by the
		// launch.
		Thread.setDefaultUncaughtExceptionHandler(null);
		MainPage page = launchToMainPage().get();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof UncaughtExceptionLogger);
		// The handler is called directly on the test thread, so the exit can be checked at once
		// without a real crash.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(stoppedDlnaService(shadowOf(app)));
		assertTrue(page.isFinishing());
	}
}
