/*
 * Drives the statistics SDK through simulated app starts under Robolectric, then checks what
 * reached the collector and what is still stored in the "STATISTICS" preferences. Each start goes
 * through launch(), which first waits for any running sender and clears the SDK's static
 * singletons so the start behaves like a fresh process. It then calls init, startTracking,
 * setCrashReportEnabled and uploadStatistics in that order. awaitSender polls PayloadSender's
 * static running flag, so assertions on received() and storedPayloads() only run once the upload
 * thread has ended. setUp saves the default uncaught-exception handler and two AppConfig statics,
 * and tearDown puts them back so one test's changes do not reach the next.
 */
package com.talletia.statistics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.UncaughtExceptionLogger;
import com.talletia.fullshare.common.receiver.SystemReceiver;
import com.talletia.statistics.sdk.comm.EventType;
import com.talletia.statistics.sdk.event.ExceptionEvent;
import com.talletia.statistics.sdk.event.LaunchTracker;
import com.talletia.statistics.sdk.event.PayloadSender;
import com.talletia.statistics.sdk.metric.MetricsDispatcher;
import com.talletia.statistics.sdk.util.Encryptor;

import host.Collector;

import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/**
 * Jobs 25-26: the statistics SDK as Main.run starts it (init, startTracking, setCrashReportEnabled,
 * uploadStatistics) against the collector stand-in, and the SDK's about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	/**
	 * Robolectric's application; its preferences survive endProcess, which is how unsent payloads
	 * carry over from one simulated start to the next within a test.
	 */
	private Application app;
	/**
	 * These three are captured in setUp and written back in tearDown, because the tests replace
	 * the default handler and assign AppConfig.chinaRegion and currentActivity.
	 */
	private Thread.UncaughtExceptionHandler handlerBefore;
	private boolean chinaRegionBefore;
	private Activity activityBefore;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Granted at install on a phone (targetSdk 22); the SDK reads the device id
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Captured before the logger below replaces it; without the restore in tearDown, that
		// logger would stay installed for later tests in the same JVM.
		handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
		chinaRegionBefore = AppConfig.chinaRegion;
		activityBefore = AppConfig.currentActivity;
		// As Main.onCreate: the app's handler is installed before the SDK's
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger());
	}

	@After
	public void tearDown() throws Exception {
		// Waits first so that no sender thread is still running when the statics are cleared and
		// the collector is stopped.
		awaitSender();
		endProcess();
		Collector.stop();
		Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
		AppConfig.chinaRegion = chinaRegionBefore;
		AppConfig.currentActivity = activityBefore;
	}

	@Test
	public void launchIsUploadedToTheCollector() throws Exception {
		Collector.start();
		launch();
		awaitSender();

		List<JSONObject> got = received();
		assertEquals(1, got.size());
		JSONObject launch = got.get(0);
		assertEquals("launch", launch.getString("type"));
		// Values are read with getString, so the count is compared as the string "1", not a
		// number.
		assertEquals("1", launch.getString("count"));
		// The manifest's api key and market, the package's version code
		assertEquals("fullshare-app", launch.getString("appid"));
		assertEquals("default", launch.getString("market"));
		assertEquals("1", launch.getString("app_version"));
	}

	@Test
	public void crashIsRecordedHandedToTheAppsLoggerAndSentAtTheNextUpload() throws Exception {
		Collector.start();
		launch();
		awaitSender();

		// The thread has no handler of its own, so the default handler chain runs on it; join
		// returns only after that chain has finished, so the checks below see its effects.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		// Stored (the launch went already), then UncaughtExceptionLogger got it: it ends the process
		assertEquals(1, storedPayloads());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// The next start sends the stored crash record
		launch();
		awaitSender();
		JSONObject exception = null;
		// received() also holds launch payloads, so the list is scanned by type instead of
		// indexed; if several exception payloads arrived, the last one is kept.
		for (JSONObject payload : received()) {
			if (payload.getString("type").equals("exception"))
				exception = payload;
		}
		assertNotNull("no exception payload received", exception);
		assertTrue(exception.getJSONObject("record").getJSONObject("exception").getString("info")
				.contains("IllegalStateException: boom"));
	}

	@Test
	public void refusedUploadStaysQueuedAndGoesOnTheNextWifiConnection() throws Exception {
		// No collector: the upload at start gets no answer
		launch();
		awaitSender();
		// The one stored payload is the launch record that the failed upload left queued.
		assertEquals(1, storedPayloads());

		Collector.start();
		AppConfig.chinaRegion = true;
		AppConfig.currentActivity = Robolectric.buildActivity(ViewActivity.class,
				new Intent().putExtra("module", "ABOUT")).setup().get();
		// A connected Wi-Fi NetworkInfo, carried as EXTRA_NETWORK_INFO of a
		// NETWORK_STATE_CHANGED_ACTION broadcast and delivered straight to
		// SystemReceiver.onReceive, with no broadcast dispatch.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		new SystemReceiver().onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
		awaitSender();

		// Exactly one payload arrived and none is left stored: the queued launch went once and was
		// then removed from the preferences.
		assertEquals(1, received().size());
		assertEquals("launch", received().get(0).getString("type"));
		assertEquals(0, storedPayloads());
	}

	@Test
	public void launchCountMergesWhileUnsentAndRestartsOnceSent() throws Exception {
		// Three starts with the collector unreachable: one launch record counting three
		for (int i = 0; i < 3; i++) {
			launch();
			awaitSender();
		}
		// Three starts leave one stored record, not three: each unsent start was merged into the
		// same launch record.
		assertEquals(1, storedPayloads());

		Collector.start();
		StatisticsManager.uploadStatistics();
		awaitSender();
		assertEquals(1, received().size());
		JSONObject merged = received().get(0);
		// The merged record reports count "3", and its times field splits on ';' into three
		// entries, one for each start.
		assertEquals("3", merged.getString("count"));
		assertEquals(3, merged.getString("times").split(";").length);

		launch();
		awaitSender();
		// Index 1 is the payload of the start after the successful upload; its count of "1" shows
		// the record began again instead of adding to the sent one.
		assertEquals("1", received().get(1).getString("count"));
	}

	@Test
	public void aLaunchRecordWhoseCountDisagreesRestartsAlsoForAnEventWithoutFields() throws Exception {
		// An unsent launch record counting 12 launches but holding two times
		app.getSharedPreferences("STATISTICS", 0).edit().putString("payload-launch-1",
				new Encryptor("ACME").encrypt("{\"count\":\"12\",\"times\":\"a;b\"}")).commit();
		// The record was put straight into the preferences under a "payload-" key and encrypted
		// with the same Encryptor, so the dispatcher finds it as if an earlier process had left
		// it; only the context is set here, with no init.
		MetricsDispatcher.setContext(app);
		// send takes a null map (no fields: nothing is queued); the record is taken up
		MetricsDispatcher.send(null, EventType.LAUNCH);
		// The record whose count of 12 does not match its two times is gone, even though send
		// received no fields.
		assertEquals(0, storedPayloads());
	}

	@Test
	public void payloadRoundTripsThroughEncryptorAsTheCollectorReadsIt() throws Exception {
		// Builds the JSON of an exception payload directly, without going through the SDK's upload
		// path.
		String json = new ExceptionEvent("1", "[x]:A.java[1](f)").toJsonString();
		Encryptor encryptor = new Encryptor("ACME");
		String sent = encryptor.encrypt(json);
		// The same plaintext is encrypted a second time so the two outputs can be compared below.
		String again = encryptor.encrypt(json);

		assertEquals(json, Collector.read(sent));
		assertEquals("exception", new JSONObject(Collector.read(sent)).getString("type"));
		// A fresh IV each time, one line of Base64
		assertNotEquals(sent, again);
		assertEquals(json, Collector.read(again));
		assertFalse(sent.contains("\n"));
		// A 20-character prefix of the encrypted text must make read throw
		// GeneralSecurityException; if read returns normally, the test fails.
		try {
			Collector.read(sent.substring(0, 20));
			fail("a cut payload was read");
		} catch (GeneralSecurityException expected) {
		}
	}

	@Test
	public void aboutScreenShowsZteAboutAndItsOkButtonClosesIt() {
		// The "module" extra with value "ABOUT" is what selects the about screen in ViewActivity;
		// the same intent extra is used in the Wi-Fi test.
		Intent intent = new Intent(app, ViewActivity.class).putExtra("module", "ABOUT");
		ViewActivity about = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();

		View okay = about.findViewById(R.id.zte_button_about_okay);
		assertNotNull(okay);
		assertFalse(about.isFinishing());
		okay.performClick();
		// performClick on the OK view must finish the activity, seen through isFinishing changing
		// from false to true.
		assertTrue(about.isFinishing());
	}

	/**
	 * One start of the app as Main.run starts the SDK, in a new process: the SDK's singletons begin
	 * empty while its stored preferences stay.
	 */
	private void launch() throws Exception {
		// A sender still running from the previous start would race with the statics being
		// cleared, so the wait comes first.
		awaitSender();
		endProcess();
		StatisticsManager.init(app);
		StatisticsManager.startTracking(app);
		StatisticsManager.setCrashReportEnabled(true);
		StatisticsManager.uploadStatistics();
	}

	// The app's process ends: the SDK's singletons are gone (its preferences stay)
	private static void endProcess() throws Exception {
		// Clearing the flag and the two private statics, the last two through reflection, makes
		// the next init and sender start from nothing, while the SharedPreferences stay as they
		// were.
		SdkState.initialized = false;
		setStatic(LaunchTracker.class, "appContext", null);
		setStatic(PayloadSender.class, "instance", null);
	}

	// Waits until the sender thread that uploadStatistics started has finished
	private static void awaitSender() throws Exception {
		Field running = PayloadSender.class.getDeclaredField("running");
		running.setAccessible(true);
		// A 20-second deadline polled every 20 ms, so at most about 1000 checks before the test
		// fails.
		long end = System.currentTimeMillis() + 20000;
		// The running field is static, so getBoolean is given a null receiver.
		while (running.getBoolean(null)) {
			if (System.currentTimeMillis() > end)
				fail("the sender did not finish");
			Thread.sleep(20);
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static List<JSONObject> received() throws Exception {
		List<JSONObject> payloads = new ArrayList<JSONObject>();
		// Each string Collector.received returns is parsed as one JSON object, and the list keeps
		// the collector's order, so index 0 is the first payload sent.
		for (String json : Collector.received())
			payloads.add(new JSONObject(json));
		return payloads;
	}

	// Payloads the SDK holds unsent
	private int storedPayloads() {
		int count = 0;
		// Mode 0 opens the same preference file the SDK writes; only keys beginning with
		// "payload-" are counted, and any other key in the file is ignored.
		for (String key : app.getSharedPreferences("STATISTICS", 0).getAll().keySet()) {
			if (key.startsWith("payload-"))
				count++;
		}
		return count;
	}
}
