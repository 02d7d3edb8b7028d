/*
 * Stands in for the phone around the app (the README's start command): run with
 * `mvn test -Dtest=DeviceRunner [-Dscript=FILE] [-Dsetting=value ...]`. Robolectric is the host; this
 * class does what the phone's system does and Robolectric does not: before launch the SD card is mounted
 * (a host folder), MediaPlayer gets a decoder (a duration for every source: the file's size at a nominal
 * 128 kbit/s, 60 s when the size is unknown), the manifest's permissions are granted, Wi-Fi, SIM and
 * running services are set from the settings, and the host servers below are started. Then it launches
 * the manifest's launcher activity and acts as the activity and service manager: an activity the app
 * starts is created and resumed (the one below paused and stopped), a finished one destroyed and the one
 * below resumed, with its result; a started service is created once and given each start intent, a
 * stopped one destroyed; an intent for another app is printed and dropped (one for the home screen
 * brings the home screen, as the home key does). Between steps the main
 * looper runs in real time beside the app's worker threads. The user's actions come one per line from
 * the file named by the setting script (see the README); without one the app runs a few seconds. The
 * screen is printed and a screenshot saved at the end. It adds no behaviour to the app: it only calls
 * what a phone calls (lifecycle, receivers, touch and key events, onLowMemory, pending intents).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class DeviceRunner {

	/**
	 * Host servers that stand in for the maker's servers, started before launch (HOST.md section 3):
	 * names of classes in stubs/ with a public static start().
	 */
	static final String[] HOST_SERVERS = {"host.Collector", "host.UpdateServer"};

	/** How long the app runs after launch before the first script line, and without a script. */
	static final long LAUNCH_MS = 2000, NO_SCRIPT_MS = 5000;
	/** Time between two user actions, as a user's hand takes. */
	static final long STEP_MS = 300;
	/** Real-time slice of the main looper while the workers run. */
	static final long SLICE_MS = 10;

	/** An activity on the back stack, with whom to give its result. */
	static final class Task {
		ActivityController<? extends Activity> controller;
		Activity activity;
		int requestCode;
		Activity caller;
		boolean resumed, stopped;
	}

	/** A window on the screen, bottom to top. */
	static final class Win {
		View root;
		WindowManager.LayoutParams params;
		String label;
		Activity activity;
	}

	final List<Task> stack = new ArrayList<>();
	final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	Application app;
	String pkg;
	File sdcard;
	NetworkInfo otherNetwork;
	long startedAt, clockAt, frameAt;
	Canvas display;
	final List<Long> toastTimes = new ArrayList<>();
	int startId, toastsSeen;
	/** The user is on the home screen: a finishing activity brings no other of the app to the front. */
	boolean home;
	boolean killed;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		startedAt = clockAt = now();
		pkg = app.getPackageName();
		if (Boolean.getBoolean("log")) {
			ShadowLog.stream = System.out;
		}
		preparePhone();
		File data = setting("data") == null ? null : new File(setting("data"));
		if (data != null) {
			data.mkdirs();
			copyTree(data.toPath(), app.getDataDir().toPath());
		}
		try {
			for (String server : HOST_SERVERS) {
				Class.forName(server).getMethod("start").invoke(null);
				say("host server started: " + server);
			}
			launch();
			String script = setting("script");
			if (script == null) {
				pass(NO_SCRIPT_MS);
			} else {
				pass(LAUNCH_MS);
				List<String> lines = Files.readAllLines(new File(script).toPath());
				for (int i = 0; i < lines.size(); i++) {
					if (killed) {
						say("the rest of the script is not run (" + (lines.size() - i) + " lines)");
						break;
					}
					String line = lines.get(i).trim();
					if (line.isEmpty() || line.startsWith("#")) {
						continue;
					}
					System.out.println("> " + line);
					try {
						step(line.split("\\s+"));
					} catch (Throwable t) {
						System.out.println("step failed: " + line);
						trace(t);
					}
					if (!line.startsWith("wait") && !line.startsWith("screen") && !line.startsWith("shot")) {
						pass(STEP_MS);
					}
				}
			}
			printScreen();
			shot(new File(setting("screenshot", "target/screen.png")));
		} finally {
			if (data != null) {
				deleteTree(data.toPath());
				copyTree(app.getDataDir().toPath(), data.toPath());
				say("app data kept in " + data);
			}
		}
	}

	// ---- the phone before launch -------------------------------------------------------------------

	void preparePhone() throws Exception {
		sdcard = setting("sdcard") != null ? new File(setting("sdcard")).getAbsoluteFile()
				: Files.createTempDirectory("phone").resolve("sdcard").toFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		// the card's size and free space, as its file system reports them (StatFs)
		long block = ShadowStatFs.BLOCK_SIZE, most = Integer.MAX_VALUE;
		ShadowStatFs.registerStats(sdcard, (int) Math.min(most, sdcard.getTotalSpace() / block),
				(int) Math.min(most, sdcard.getFreeSpace() / block), (int) Math.min(most, sdcard.getUsableSpace() / block));
		sd(true, false);
		// Every source gets a duration from its byte count alone, and no source fails here, a
		// missing file included; a phone's MediaPlayer reads the duration from the media itself
		// and reports an error for a source it cannot open.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration(source), 0));
		// A call in a state that does not allow it gives the error callback (-38, 0), as on a phone.
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
		// Every permission the manifest requests is granted up front, with no prompt, so the app's
		// permission checks always succeed; on a phone from Android 6.0, a dangerous permission
		// stays denied until the user grants it.
		PackageInfo info = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		if (setting("imsi") != null) {
			shadowOf(phone).setSubscriberId(setting("imsi"));
		}
		if ("running".equals(setting("wfd"))) {
			ActivityManager.RunningServiceInfo wfd = new ActivityManager.RunningServiceInfo();
			wfd.service = new ComponentName("com.qualcomm.wfd.client", "com.qualcomm.wfd.client.WfdService");
			wfd.process = "com.qualcomm.wfd.client";
			wfd.started = true;
			ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
			shadowOf(am).setServices(Collections.singletonList(wfd));
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		otherNetwork = active != null && active.getType() != ConnectivityManager.TYPE_WIFI ? active : null;
		wifi("on".equals(setting("wifi")), false);
	}

	/** The phone's decoder: a duration for every source, from its size at 128 kbit/s. */
	static int duration(DataSource source) {
		long size = -1;
		try {
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			String uri = String.valueOf(field.get(source));
			if (uri.startsWith("http")) {
				HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
				c.setRequestMethod("HEAD");
				c.setConnectTimeout(2000);
				c.setReadTimeout(2000);
				size = c.getContentLengthLong();
				c.disconnect();
			} else {
				File file = new File(uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri);
				size = file.isFile() ? file.length() : -1;
			}
		} catch (Exception e) {
			size = -1;
		}
		// The size counts as 16000 bytes a second (128 kbit/s), whatever the media holds. A
		// 4,000,000-byte file gives 250000 ms, a file under 16000 bytes is raised to 1000 ms, and
		// a size of 0 or less (unknown length, failed HEAD, no such file) gives 60000 ms.
		return size <= 0 ? 60000 : (int) Math.max(1000, size * 1000 / 16000);
	}

	void launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(pkg);
		if (launcher == null) {
			throw new IllegalStateException("the manifest names no launcher activity");
		}
		// These flags change nothing here, because the runner keeps a single back stack; a phone
		// would look for the app's existing task and bring it forward.
		launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startedAt = now();
		say("launch " + launcher.getComponent().getClassName());
		startActivity(launcher, -1, null);
		manage();
	}

	// ---- real time ---------------------------------------------------------------------------------

	/** Lets ms of real time go by: the workers run, the main looper follows the wall clock. */
	void pass(long ms) throws InterruptedException {
		long end = now() + ms;
		do {
			Thread.sleep(SLICE_MS);
			manage();
			videos(null);
			frame();
		} while (now() < end && !killed);
	}

	/** The source each shown VideoView has prepared; suspended or hidden (its surface gone), it prepares again. */
	final Map<View, String> prepared = new WeakHashMap<>();

	/**
	 * The phone's decoder for VideoView, which Robolectric only records: a video that is set and started
	 * (or resumed) is prepared, with its duration (as MediaPlayer's), and its OnPreparedListener told.
	 */
	void videos(View view) {
		// Here only a VideoView in state START or RESUME is prepared, and its listener gets a new
		// MediaPlayer that plays nothing. On a phone, VideoView opens and prepares its source as
		// soon as a path is set and its surface exists, so onPrepared can come before start().
		if (view == null) {
			for (Win win : windows()) {
				videos(win.root);
			}
		} else if (view instanceof VideoView) {
			ShadowVideoView video = shadowOf((VideoView) view);
			String source = video.getVideoPath() != null ? video.getVideoPath() : video.getVideoURIString();
			int state = video.getCurrentVideoState();
			if (state == ShadowVideoView.SUSPEND || view.getVisibility() != View.VISIBLE) {
				prepared.remove(view);
			} else if (source != null && (state == ShadowVideoView.START || state == ShadowVideoView.RESUME)
					&& !source.equals(prepared.get(view)) && video.getOnPreparedListener() != null) {
				prepared.put(view, source);
				video.setDuration(duration(DataSource.toDataSource(source)));
				guard(() -> video.getOnPreparedListener().onPrepared(new android.media.MediaPlayer()));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				videos(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The display: each window that asked to be drawn again is drawn, as the phone's next frame. */
	void frame() {
		if (now() - frameAt < 16 || killed) {
			return;
		}
		frameAt = now();
		for (Win win : windows()) {
			if (win.root.isDirty() && win.root.getWidth() > 0) {
				if (display == null) {
					DisplayMetrics metrics = app.getResources().getDisplayMetrics();
					display = new Canvas(Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888));
				}
				try {
					drawn(win.root).draw(display);
				} catch (RuntimeException e) {
					crash(e);
				}
			}
		}
	}

	/**
	 * As a phone's window does before each frame, gives the window the time of this frame, which its views'
	 * animations read; otherwise they stay at their first frame.
	 */
	static View drawn(View root) {
		ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		return root;
	}

	static long now() {
		return System.nanoTime() / 1000000;
	}

	/** Runs what is due on the main looper, then does the system's part for what the app asked. */
	void manage() {
		for (int round = 0; round < 100 && !killed; round++) {
			long t = now();
			try {
				ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(Math.max(0, t - clockAt)));
			} catch (Throwable e) {
				crash(e);
			}
			clockAt = t;
			while (toastTimes.size() < shadowOf(app).getShownToasts().size()) {
				toastTimes.add(t);
			}
			if (ShadowProcess.wasKilled(Process.myPid())) {
				killed = true;
				// What the app asked the system before it died was done there: stops, starts, finishes
				for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
					ComponentName name = resolveService(stop);
					if (name != null && services.remove(name) != null) {
						say("service " + name.getShortClassName() + " stopped");
					}
				}
				for (ShadowActivity.IntentForResult start; (start = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
					shadowOf(app).getNextStartedActivity();
					say("activity started: " + start.intent);
				}
				for (Task task : stack) {
					say("activity " + task.activity.getClass().getSimpleName() + (task.activity.isFinishing() ? " finished" : " not finished"));
				}
				for (ComponentName name : services.keySet()) {
					say("service " + name.getShortClassName() + " ends with the process");
				}
				services.clear();
				say("the app's process was killed: the app has exited");
				return;
			}
			if (!system()) {
				return;
			}
		}
	}

	/** An exception out of the main thread: printed; with crash=app, given to the app's handler. */
	void crash(Throwable e) {
		// The exception is printed and the app keeps running. On a phone, an uncaught exception on
		// the main thread goes to the default handler and the process dies. With crash=app the
		// handler is called, but the main looper is not stopped here unless that handler kills the
		// process.
		System.out.println("exception on the main thread:");
		trace(e);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		if ("app".equals(setting("crash")) && handler != null) {
			handler.uncaughtException(Looper.getMainLooper().getThread(), e);
		}
	}

	// ---- activity and service manager --------------------------------------------------------------

	/**
	 * The system's next piece of work on what the app asked, starts before finishes (lifecycle calls run
	 * the main looper, so an activity may start another and finish while this runs); false when none.
	 */
	boolean system() {
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		if (started != null) {
			shadowOf(app).getNextStartedActivity();
			// The result goes to whatever activity is on top when the start is picked up. A phone
			// returns it to the activity that called startActivityForResult, so a for-result start
			// made from an activity below the top gets its result on the top one here.
			guard(() -> startActivity(started.intent, started.requestCode, top() == null ? null : top().activity));
			return true;
		}
		Intent start = shadowOf(app).getNextStartedService();
		if (start != null) {
			guard(() -> startService(start));
			return true;
		}
		Intent stop = shadowOf(app).getNextStoppedService();
		if (stop != null) {
			ComponentName name = resolveService(stop);
			if (name != null && services.containsKey(name)) {
				guard(() -> destroyService(name));
			}
			return true;
		}
		for (ComponentName name : services.keySet()) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				guard(() -> destroyService(name));
				return true;
			}
		}
		for (Task task : stack) {
			if (task.activity.isFinishing()) {
				guard(() -> finish(task));
				return true;
			}
		}
		return false;
	}

	interface Action {
		void run() throws Exception;
	}

	/**
	 * Calls one by one, as the system makes them: an exception out of one (the app's, or of a task the
	 * main looper ran meanwhile) is printed and the next call is made.
	 */
	void guard(Action... actions) {
		for (Action action : actions) {
			if (ShadowProcess.wasKilled(Process.myPid())) {
				return; // the app's process is gone: the system calls it no more
			}
			try {
				action.run();
			} catch (Throwable e) {
				crash(e);
			}
		}
	}

	/** A stack trace without the frames of the test harness. */
	static void trace(Throwable e) {
		StringWriter text = new StringWriter();
		e.printStackTrace(new PrintWriter(text));
		for (String line : text.toString().split("\n")) {
			if (!line.matches("\\s+at (org\\.junit|org\\.robolectric\\.internal|java\\.base/(jdk|java\\.util\\.concurrent|java\\.lang\\.Thread)).*")) {
				System.out.println(line);
			}
		}
	}

	Task top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	@SuppressWarnings("unchecked")
	void startActivity(Intent intent, int requestCode, Activity caller) throws Exception {
		ComponentName name = intent.getComponent();
		if (name == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			name = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		if (name == null && intent.hasCategory(Intent.CATEGORY_HOME)) {
			key("home"); // the home screen comes up, as the home key brings it
			return;
		}
		// An intent outside this package is only printed. On a phone it would open the other app,
		// and an intent that no activity matches would throw ActivityNotFoundException in the
		// caller; here the app never sees such an exception.
		if (name == null || !pkg.equals(name.getPackageName())) {
			say("intent for another app, dropped: " + intent);
			return;
		}
		ActivityInfo info = app.getPackageManager().getActivityInfo(name, 0);
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name.getClassName());
		// Every launch mode other than standard is handled as singleTop, and singleTask and
		// singleInstance also clear the activities above an existing instance. All of this happens
		// on one back stack, whereas a phone gives singleInstance a task of its own and may put a
		// singleTask activity in another task by its affinity.
		boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
				|| info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				|| info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
				|| info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
		Task existing = null;
		for (Task task : stack) {
			if (task.activity.getClass() == type && !task.activity.isFinishing()) {
				existing = task;
			}
		}
		if (existing != null && clearTop) {
			while (top() != existing) {
				top().activity.finish();
				finish(top());
			}
			if (!singleTop) {
				existing.activity.finish();
				finish(existing);
				existing = null;
			}
		}
		if (existing != null && singleTop && existing == top()) {
			say("new intent to " + type.getSimpleName());
			Task top = existing;
			if (top.resumed) {
				guard(top.controller::pause);
				top.resumed = false;
			}
			guard(() -> top.controller.newIntent(intent));
			bringBack(top);
			return;
		}
		Task below = top();
		if (below != null && below.resumed) {
			guard(below.controller::pause);
			below.resumed = false;
		}
		Task task = new Task();
		task.requestCode = requestCode;
		task.caller = caller;
		task.controller = Robolectric.buildActivity(type, intent);
		task.activity = task.controller.get();
		say("activity " + type.getSimpleName() + " created");
		stack.add(task);
		guard(task.controller::create);
		if (task.activity.isFinishing()) {
			task.stopped = true;
			return;
		}
		guard(task.controller::start, () -> task.controller.postCreate(null), task.controller::resume,
				task.controller::postResume, task.controller::visible, () -> task.controller.windowFocusChanged(true));
		task.resumed = true;
		home = false;
		if (below != null && !below.stopped && !translucent(task.activity)) {
			stop(below);
		}
	}

	boolean translucent(Activity activity) {
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
		boolean result = a.getBoolean(0, false) || a.getBoolean(1, false);
		a.recycle();
		return result;
	}

	void stop(Task task) {
		// onSaveInstanceState always runs before onStop here. On a phone, an app that targets
		// Android 9 or later gets it after onStop.
		guard(() -> task.controller.saveInstanceState(new Bundle()), task.controller::stop);
		task.stopped = true;
		View decor = task.activity.getWindow().getDecorView();
		decor.setVisibility(View.INVISIBLE);
		prepared.keySet().removeIf(video -> video.getRootView() == decor); // its surface is gone: prepared again on return
	}

	/** The activity comes to the top again. */
	void bringBack(Task task) {
		if (task.stopped) {
			guard(task.controller::restart);
			task.stopped = false;
		}
		guard(task.controller::resume, task.controller::postResume, task.controller::visible,
				() -> task.controller.windowFocusChanged(true));
		task.resumed = true;
		home = false;
	}

	/** A finishing activity is destroyed; when it was on top the one below comes back, with its result. */
	void finish(Task task) {
		boolean wasTop = task == top();
		if (!stack.remove(task)) {
			return;
		}
		String name = task.activity.getClass().getSimpleName();
		if (task.resumed) {
			guard(task.controller::pause);
			task.resumed = false;
		}
		if (task.caller != null && task.requestCode >= 0) {
			ShadowActivity result = shadowOf(task.activity);
			guard(() -> shadowOf(task.caller).callOnActivityResult(task.requestCode, result.getResultCode(),
					result.getResultIntent()));
		}
		Task below = top();
		if (below != null && !below.resumed && wasTop && !home) {
			bringBack(below);
		}
		if (!task.stopped) {
			guard(task.controller::stop);
		}
		guard(task.controller::destroy);
		say("activity " + name + " destroyed" + (stack.isEmpty() ? "; no activity left (home screen)" : ""));
	}

	ComponentName resolveService(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
	}

	@SuppressWarnings("unchecked")
	void startService(Intent intent) throws Exception {
		ComponentName name = resolveService(intent);
		// Only a service of this package is started, and an implicit intent that resolves into
		// this app is accepted. On a phone, an explicit intent for another app's service starts
		// that service, and from Android 5.0 an implicit service intent makes startService throw
		// IllegalArgumentException.
		if (name == null || !pkg.equals(name.getPackageName())) {
			say("service intent for no service of this app, dropped: " + intent);
			return;
		}
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(name.getClassName());
			controller = Robolectric.buildService(type, intent);
			services.put(name, controller);
			say("service " + type.getSimpleName() + " created");
			guard(controller::create);
		}
		ServiceController<? extends Service> service = controller;
		// startId comes from one counter shared by all services, so a service's first start need
		// not get 1. For example, after three starts of one service, another service's first start
		// gets 4. A phone numbers the starts of each service separately, from 1.
		guard(() -> service.withIntent(intent).startCommand(0, ++startId));
	}

	void destroyService(ComponentName name) {
		services.remove(name).destroy();
		say("service " + name.getShortClassName() + " destroyed");
	}

	// ---- the user's actions --------------------------------------------------------------------------

	void step(String[] w) throws Exception {
		switch (w[0]) {
			case "wifi":
				wifi("on".equals(w[1]), true);
				break;
			case "sd":
				sd("mounted".equals(w[1]), true);
				break;
			case "call":
				call(w[1]);
				break;
			case "push": {
				File to = new File(sdcard, w[2].replaceFirst("^/(sdcard/?)?", ""));
				to.getParentFile().mkdirs();
				Files.copy(new File(w[1]).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				say("pushed " + to);
				break;
			}
			case "tap":
				touch(w.length > 2 ? nth(w[1], Integer.parseInt(w[2])) : find(w[1]), false);
				break;
			case "longtap":
				touch(find(w[1]), true);
				break;
			case "item":
			case "longitem":
				item(list(w[1]), Integer.parseInt(w[2]), w[0].equals("longitem"));
				break;
			case "menuitem": {
				List<Win> windows = windows();
				if (windows.isEmpty() || !windows.get(windows.size() - 1).label.equals("popup")) {
					throw new IllegalStateException("no popup is showing");
				}
				item(list("list"), Integer.parseInt(w[1]), false);
				break;
			}
			case "type": {
				EditText edit = (EditText) find(w[1]);
				String text = String.join(" ", Arrays.copyOfRange(w, 2, w.length));
				edit.requestFocus();
				// The whole text replaces the field's content in one change. Typing on a phone's
				// keyboard adds it a little at a time, so a TextWatcher here sees one change
				// instead of many.
				edit.setText(text);
				edit.setSelection(text.length());
				break;
			}
			case "key":
				key(w[1]);
				break;
			case "fling":
				fling(find(w[1]), "left".equals(w[2]));
				break;
			case "notification":
				notificationTap(w.length > 1 ? w[1] : null);
				break;
			case "lowmemory":
				lowMemory();
				break;
			case "recents":
				recents();
				break;
			case "crash": {
				// One of the app's worker threads dies: the VM hands the exception to the default handler.
				Thread worker = new Thread(() -> {
					throw new IllegalStateException("uncaught exception on an app thread");
				}, "app-worker");
				worker.start();
				worker.join();
				break;
			}
			case "start":
				externalStart(w);
				break;
			case "wait":
				pass(Long.parseLong(w[1]));
				break;
			case "screen":
				printScreen();
				break;
			case "shot":
				shot(new File(w[1]));
				break;
			case "server": {
				String name = String.join(" ", Arrays.copyOfRange(w, 2, w.length));
				if (!"leave".equals(w[1]) || !dlna.ShadowDLNAInterface.serverLeaves(name)) {
					throw new IllegalArgumentException("no server of dlna.servers named " + name);
				}
				say("server " + name + " left the LAN");
				break;
			}
			default:
				System.out.println("unknown line: " + String.join(" ", w));
		}
		manage();
	}

	/** Wi-Fi connects or drops: the connectivity state and the sticky broadcasts a phone sends. */
	void wifi(boolean on, boolean tell) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		shadowOf(cm).setActiveNetworkInfo(on ? info : otherNetwork);
		int state = on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED;
		shadowOf(wm).setWifiState(state);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		if (on) {
			shadowOf(wifiInfo).setSSID(setting("ssid", "HostLAN"));
			shadowOf(wifiInfo).setBSSID("02:00:00:00:00:01");
			shadowOf(wifiInfo).setNetworkId(1);
		}
		shadowOf(wifiInfo).setSupplicantState(on ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
		shadowOf(wm).setConnectionInfo(wifiInfo);
		app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info)
				.putExtra(WifiManager.EXTRA_WIFI_INFO, wifiInfo));
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on && otherNetwork == null));
		if (tell) {
			say("Wi-Fi " + (on ? "connected" : "disconnected"));
		}
	}

	/** The SD card is mounted or removed: storage state, the storage volume and the media broadcast. */
	void sd(boolean mounted, boolean tell) {
		String state = mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED;
		ShadowEnvironment.setExternalStorageState(state);
		ShadowEnvironment.setExternalStorageState(sdcard, state);
		StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
		shadowOf(sm).resetStorageVolumeList();
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sdcard", sdcard, "SD card",
				Process.myUserHandle(), state).setIsPrimary(true).setIsRemovable(true).build());
		if (tell) {
			// Only MEDIA_MOUNTED or MEDIA_REMOVED is broadcast. A phone also sends MEDIA_CHECKING
			// before mounting, and MEDIA_EJECT and MEDIA_UNMOUNTED before a removal, so receivers
			// of those get nothing here.
			app.sendBroadcast(new Intent(mounted ? Intent.ACTION_MEDIA_MOUNTED : Intent.ACTION_MEDIA_REMOVED,
					Uri.fromFile(sdcard)));
			say("SD card " + state + " (" + sdcard + ")");
		}
	}

	void call(String what) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		String number = setting("caller", "5550100");
		String extra = TelephonyManager.EXTRA_STATE_OFFHOOK;
		if ("outgoing".equals(what)) {
			// NEW_OUTGOING_CALL goes out as a plain broadcast here. A phone sends it ordered, with
			// the number as result data, so receivers that read or change the result data or abort
			// the broadcast do not behave as they would on a phone.
			app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
		} else if ("ringing".equals(what)) {
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
			extra = TelephonyManager.EXTRA_STATE_RINGING;
		} else if ("idle".equals(what)) {
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, number);
			extra = TelephonyManager.EXTRA_STATE_IDLE;
		} else {
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
		}
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extra)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		say("call " + what);
	}

	/** A finger on the view's centre: down, then up at once (tap) or after a long press. */
	void touch(View view, boolean longPress) throws InterruptedException {
		View root = view.getRootView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(motion(down, down, MotionEvent.ACTION_DOWN, x, y));
		pass(longPress ? ViewConfiguration.getLongPressTimeout() + 200 : 50);
		long up = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(motion(down, up, MotionEvent.ACTION_UP, x, y));
	}

	static MotionEvent motion(long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		return event;
	}

	/** A quick swipe across the view, to the left or to the right. */
	void fling(View view, boolean left) {
		View root = view.getRootView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float y = at[1] + view.getHeight() / 2f;
		float from = at[0] + view.getWidth() * (left ? 0.8f : 0.2f), to = at[0] + view.getWidth() * (left ? 0.2f : 0.8f);
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(motion(down, down, MotionEvent.ACTION_DOWN, from, y));
		for (int i = 1; i <= 5; i++) {
			root.dispatchTouchEvent(motion(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y));
		}
		root.dispatchTouchEvent(motion(down, down + 60, MotionEvent.ACTION_UP, to, y));
	}

	/** Row n of a list: scrolled into view, then clicked or long-pressed as the list does on a touch. */
	void item(AdapterView<?> list, int n, boolean longPress) throws Exception {
		if (n < 0 || n >= list.getCount()) {
			throw new IllegalArgumentException("the list has " + list.getCount() + " rows, no row " + n);
		}
		View row = row(list, n);
		if (row == null && list instanceof ListView) {
			((ListView) list).setSelection(n);
			pass(100);
			row = row(list, n);
		}
		// The click goes straight to the list, so a row the adapter reports as disabled is still
		// clicked or long-pressed here. A row that could not be scrolled into view (row null) is
		// acted on too. On a phone, a touch on a disabled row gives no item click or long press.
		long id = list.getItemIdAtPosition(n);
		if (!longPress && row != null && row.hasOnClickListeners()) {
			row.performClick(); // a row with a click listener of its own (a footer) takes the touch itself
		} else if (!longPress) {
			list.performItemClick(row, n, id);
		} else if (list instanceof AbsListView) {
			Method press = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
			press.setAccessible(true);
			press.invoke(list, row, n, id);
		} else if (list.getOnItemLongClickListener() != null) {
			list.getOnItemLongClickListener().onItemLongClick(list, row, n, id);
		}
	}

	static View row(AdapterView<?> list, int n) {
		int index = n - list.getFirstVisiblePosition();
		return index >= 0 && index < list.getChildCount() ? list.getChildAt(index) : null;
	}

	/** A key pressed and released on the focused window (the top one that takes keys); home leaves the app. */
	void key(String name) {
		Task top = top();
		if ("home".equals(name)) {
			if (top != null && !top.stopped) {
				guard(top.controller::userLeaving);
				if (top.resumed) {
					guard(top.controller::pause);
					top.resumed = false;
				}
				stop(top);
			}
			home = true;
			say("home screen");
			return;
		}
		int code = "back".equals(name) ? KeyEvent.KEYCODE_BACK : "menu".equals(name) ? KeyEvent.KEYCODE_MENU
				: "volume_up".equals(name) ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
		View root = null;
		for (Win win : windows()) {
			if ((win.params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				root = win.root;
			}
		}
		if (root == null) {
			say("no window takes keys");
			return;
		}
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent event = new KeyEvent(down, SystemClock.uptimeMillis(), action, code, 0);
			event.setSource(InputDevice.SOURCE_KEYBOARD);
			root.dispatchKeyEvent(event);
		}
	}

	/** The user opens the shade and taps the app's ongoing notification, or the n-th one listed (from 0). */
	void notificationTap(String n) throws Exception {
		List<StatusBarNotification> notes = notifications();
		for (StatusBarNotification note : n == null ? notes : notes.subList(Math.min(Integer.parseInt(n), notes.size()), notes.size())) {
			if ((n != null || (note.getNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0)
					&& note.getNotification().contentIntent != null) {
				say("tap notification " + note.getId());
				// The notification stays after the tap here. On a phone, the tap also closes the
				// shade and cancels a notification that has FLAG_AUTO_CANCEL.
				note.getNotification().contentIntent.send();
				return;
			}
		}
		say(n == null ? "the app shows no ongoing notification" : "the app shows no notification " + n);
	}

	/** The system runs low on memory: every component's onLowMemory, as the phone's ActivityThread. */
	void lowMemory() throws Exception {
		// Only activities, services and the application (with the callbacks registered on it) are
		// told here; a phone's ActivityThread also calls onLowMemory on the app's content
		// providers.
		List<Object> components = new ArrayList<>();
		Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
		Field field = thread.getClass().getDeclaredField("mActivities");
		field.setAccessible(true);
		for (Object record : ((Map<?, ?>) field.get(thread)).values()) {
			Field activity = record.getClass().getDeclaredField("activity");
			activity.setAccessible(true);
			components.add(activity.get(record));
		}
		for (Task task : stack) {
			if (!components.contains(task.activity)) {
				components.add(task.activity);
			}
		}
		for (ServiceController<? extends Service> controller : services.values()) {
			components.add(controller.get());
		}
		say("low memory");
		for (Object component : components) {
			if (component instanceof Activity) {
				((Activity) component).onLowMemory();
			} else if (component instanceof Service) {
				((Service) component).onLowMemory();
			}
		}
		app.onLowMemory();
	}

	/** The user swipes the app away in recents: each running service of the app gets onTaskRemoved. */
	void recents() {
		Intent root = stack.isEmpty() ? null : stack.get(0).activity.getIntent();
		say("the app is swiped away in recents");
		// Only onTaskRemoved is called, and the activities stay on the stack. On a phone, the
		// task's activities go with it, and a service declared with android:stopWithTask is
		// stopped instead of being told.
		for (ServiceController<? extends Service> controller : new ArrayList<>(services.values())) {
			guard(() -> controller.get().onTaskRemoved(root));
		}
	}

	/** Another app starts one of this app's exported activities with string extras. */
	void externalStart(String[] w) throws Exception {
		String name = w[1].startsWith(".") ? pkg + w[1] : w[1];
		Intent intent = new Intent().setComponent(new ComponentName(pkg, name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		for (int i = 2; i < w.length; i++) {
			int eq = w[i].indexOf('=');
			intent.putExtra(w[i].substring(0, eq), w[i].substring(eq + 1));
		}
		if (!app.getPackageManager().getActivityInfo(intent.getComponent(), 0).exported) {
			say("refused: " + name + " is not exported, another app cannot start it");
			return;
		}
		startActivity(intent, -1, null);
	}

	// ---- what the user sees --------------------------------------------------------------------------

	/** The windows on the screen, bottom to top: the shown ones of living, not stopped activities. */
	List<Win> windows() {
		List<Win> result = new ArrayList<>();
		if (killed) {
			return result;
		}
		try {
			WindowManagerGlobal global = WindowManagerGlobal.getInstance();
			Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
			Field params = WindowManagerGlobal.class.getDeclaredField("mParams");
			views.setAccessible(true);
			params.setAccessible(true);
			List<?> roots = new ArrayList<>((List<?>) views.get(global));
			List<?> lps = new ArrayList<>((List<?>) params.get(global));
			for (int i = 0; i < roots.size() && i < lps.size(); i++) {
				View root = (View) roots.get(i);
				Object owner = owner(root);
				Activity activity = host(owner instanceof Activity ? (Activity) owner
						: activityOf(owner instanceof Dialog ? ((Dialog) owner).getContext() : root.getContext()));
				Task task = null;
				for (Task t : stack) {
					task = t.activity == activity ? t : task;
				}
				if (root.getVisibility() != View.VISIBLE || task != null && task.stopped
						|| activity != null && activity.isDestroyed()) {
					continue;
				}
				Win win = new Win();
				win.root = root;
				win.params = (WindowManager.LayoutParams) lps.get(i);
				win.label = owner instanceof Activity ? "activity " + owner.getClass().getSimpleName()
						: owner instanceof Dialog ? "dialog " + name(owner.getClass())
						: root.getClass().getName().contains("PopupDecorView") ? "popup" : name(root.getClass());
				win.activity = activity;
				int at = result.size();
				for (int j = result.size() - 1; j >= 0 && owner instanceof Activity && activity != null; j--) {
					at = result.get(j).activity == activity ? j : at; // an activity's window lies under the dialogs it shows
				}
				result.add(at, win);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	/** The activity or dialog whose window this root is. */
	static Object owner(View root) {
		try {
			Field window = root.getClass().getDeclaredField("mWindow");
			window.setAccessible(true);
			return ((android.view.Window) window.get(root)).getCallback();
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * The activity on the back stack that shows this one: itself, or for an activity embedded in another
	 * (LocalActivityManager) the one whose window holds its decor view.
	 */
	Activity host(Activity activity) {
		for (int i = 0; i < 5 && activity != null; i++) {
			for (Task task : stack) {
				if (task.activity == activity) {
					return activity;
				}
			}
			View decor = activity.getWindow() == null ? null : activity.getWindow().peekDecorView();
			Object owner = decor == null || decor.getRootView() == decor ? null : owner(decor.getRootView());
			activity = activity.getParent() != null ? activity.getParent() : owner instanceof Activity ? (Activity) owner : null;
		}
		return activity;
	}

	static Activity activityOf(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	static String name(Class<?> type) {
		while (type.getSimpleName().isEmpty()) {
			type = type.getSuperclass();
		}
		return type.getSimpleName();
	}

	View topRoot() {
		List<Win> windows = windows();
		if (windows.isEmpty()) {
			throw new IllegalStateException("no window on the screen");
		}
		return windows.get(windows.size() - 1).root;
	}

	/** A shown view of the top window by id entry name (android:NAME for the platform's), else by text. */
	View find(String name) {
		int id = id(name);
		View view = search(topRoot(), v -> id != 0 && v.getId() == id);
		if (view == null) {
			view = search(topRoot(), v -> v instanceof TextView && name.equalsIgnoreCase(
					String.valueOf(((TextView) v).getText()).trim()));
		}
		if (view == null) {
			throw new IllegalArgumentException("no shown view " + name + " in the top window");
		}
		return view;
	}

	/** The shown view number n (0 the first) with this id in the top window, e.g. one in a list's row n. */
	View nth(String name, int n) {
		int id = id(name);
		int[] left = {n};
		View view = search(topRoot(), v -> id != 0 && v.getId() == id && left[0]-- == 0);
		if (view == null) {
			throw new IllegalArgumentException("no shown view " + name + " number " + n + " in the top window");
		}
		return view;
	}

	/** A list of the top window by id, or "list": its first shown list. */
	AdapterView<?> list(String name) {
		int id = id(name);
		View view = search(topRoot(), v -> v instanceof AdapterView && ("list".equals(name) || v.getId() == id));
		if (view == null) {
			throw new IllegalArgumentException("no shown list " + name + " in the top window");
		}
		return (AdapterView<?>) view;
	}

	int id(String name) {
		if (name.startsWith("android:")) {
			return app.getResources().getIdentifier(name.substring(8), "id", "android");
		}
		return app.getResources().getIdentifier(name, "id", pkg);
	}

	interface Match {
		boolean test(View view);
	}

	static View search(View view, Match match) {
		if (!onScreen(view)) {
			return null;
		}
		if (match.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = search(group.getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static boolean onScreen(View view) {
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	void printScreen() {
		StringBuilder out = new StringBuilder();
		out.append(String.format("---- screen at %.1f s ----%n", (now() - startedAt) / 1000.0));
		Task top = killed ? null : top();
		out.append("activity: ").append(top == null ? "none (home screen)" : top.activity.getClass().getName()
				+ (top.resumed ? " (resumed)" : top.stopped ? " (stopped: home screen)" : " (paused)")).append('\n');
		List<Win> windows = windows();
		for (int i = 0; i < windows.size(); i++) {
			out.append("window: ").append(windows.get(i).label).append(i == windows.size() - 1 ? " (top)" : "").append('\n');
			dump(windows.get(i).root, 1, true, out);
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		out.append("toasts:").append(toasts.size() == toastsSeen ? " none" : "").append('\n');
		for (Toast toast : toasts.subList(toastsSeen, toasts.size())) {
			out.append("  toast: ").append(toastText(toast)).append('\n');
		}
		toastsSeen = toasts.size();
		List<StatusBarNotification> notes = notifications();
		out.append("notifications:").append(notes.isEmpty() ? " none" : "").append('\n');
		for (StatusBarNotification n : notes) {
			Notification note = n.getNotification();
			out.append("  notification ").append(n.getId())
					.append((note.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " ongoing" : "")
					.append(text(note.extras.getCharSequence(Notification.EXTRA_TITLE)))
					.append(text(note.extras.getCharSequence(Notification.EXTRA_TEXT))).append('\n');
			if (note.contentView != null) {
				try {
					dump(note.contentView.apply(app, null), 2, false, out);
				} catch (RuntimeException e) {
					out.append("    (its view cannot be shown: ").append(e).append(")\n");
				}
			}
		}
		out.append("services:").append(services.isEmpty() ? " none" : "");
		for (ComponentName name : services.keySet()) {
			out.append(' ').append(name.getShortClassName());
		}
		System.out.println(out.append('\n').append("----"));
	}

	/** The view of the toast on the screen now: toasts show one after another, each for its duration. */
	Toast showingToast() {
		List<Toast> toasts = shadowOf(app).getShownToasts();
		long end = 0;
		for (int i = 0; i < toastTimes.size(); i++) {
			long from = Math.max(end, toastTimes.get(i));
			end = from + (toasts.get(i).getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
			if (from <= now() && now() < end) {
				return toasts.get(i);
			}
		}
		return null;
	}

	List<StatusBarNotification> notifications() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return Arrays.asList(shadowOf(nm).getActiveNotifications());
	}

	static String toastText(Toast toast) {
		StringBuilder out = new StringBuilder();
		if (toast.getView() != null) {
			collectText(toast.getView(), out);
		} else {
			try {
				Field text = Toast.class.getDeclaredField("mText");
				text.setAccessible(true);
				out.append(text(text.get(toast)));
			} catch (ReflectiveOperationException e) {
				out.append(" ?");
			}
		}
		return out.toString().trim();
	}

	static void collectText(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(text(((TextView) view).getText()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	static String text(Object text) {
		return text == null ? "" : " \"" + text.toString().replace("\n", "\\n") + "\"";
	}

	/** One line per view that has an id, a text or a state; list rows numbered. */
	void dump(View view, int depth, boolean screen, StringBuilder out) {
		if (screen ? !onScreen(view) : view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder state = new StringBuilder();
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			state.append(text.length() > 0 ? text(text) : hint != null ? " hint" + text(hint) : "");
		}
		if (view instanceof Checkable) {
			state.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
		}
		if (view instanceof ImageView) {
			state.append(image((ImageView) view));
		}
		if (view instanceof ProgressBar) {
			ProgressBar bar = (ProgressBar) view;
			state.append(bar.isIndeterminate() ? " progress=busy" : " progress=" + bar.getProgress() + "/" + bar.getMax());
		}
		if (view instanceof AdapterView) {
			state.append(" rows=").append(((AdapterView<?>) view).getCount());
		}
		String id = idName(view);
		if (id != null || state.length() > 0) {
			out.append("  ".repeat(depth)).append(id == null ? "" : id + " ").append(name(view.getClass())).append(state)
					.append(view.isEnabled() ? "" : " disabled").append(view.isSelected() ? " selected" : "").append('\n');
			depth++;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (view instanceof AdapterView) {
					out.append("  ".repeat(depth)).append("row ")
							.append(((AdapterView<?>) view).getFirstVisiblePosition() + i).append(":\n");
					dump(group.getChildAt(i), depth + 1, screen, out);
				} else {
					dump(group.getChildAt(i), depth, screen, out);
				}
			}
		}
	}

	/** The name of the image resource an image view shows, when it came from one. */
	static String image(ImageView view) {
		int res = 0;
		try {
			Field resource = ImageView.class.getDeclaredField("mResource");
			resource.setAccessible(true);
			res = (Integer) resource.get(view);
			if (res == 0 && view.getDrawable() != null) {
				res = shadowOf(view.getDrawable()).getCreatedFromResId();
			}
			return res > 0 ? " image=" + name(view.getResources(), res) : "";
		} catch (ReflectiveOperationException | RuntimeException e) {
			return "";
		}
	}

	static String idName(View view) {
		if (view.getId() == View.NO_ID || view.getId() == 0) {
			return null;
		}
		try {
			return name(view.getResources(), view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A resource's entry name, android:NAME for the platform's. */
	static String name(Resources resources, int id) {
		String name = resources.getResourceEntryName(id);
		return "android".equals(resources.getResourcePackageName(id)) ? "android:" + name : name;
	}

	/** A PNG of the screen: the shown windows drawn bottom to top where the window manager puts them. */
	void shot(File file) throws IOException {
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Only the app's windows and a toast are drawn, on black; a phone's screenshot also shows
		// the status bar and the navigation bar.
		canvas.drawColor(Color.BLACK);
		Rect screen = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
		for (Win win : windows()) {
			View root = win.root;
			if (root.getWidth() == 0 || root.getHeight() == 0) {
				continue;
			}
			if ((win.params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (win.params.dimAmount * 255), 0, 0, 0));
			}
			Rect place = new Rect();
			int gravity = win.params.gravity == Gravity.NO_GRAVITY ? Gravity.TOP | Gravity.LEFT : win.params.gravity;
			Gravity.apply(gravity, root.getWidth(), root.getHeight(), screen, win.params.x, win.params.y, place);
			canvas.save();
			canvas.translate(place.left, place.top);
			drawn(root).draw(canvas);
			canvas.restore();
		}
		Toast shown = showingToast();
		View toast = shown == null ? null : shown.getView();
		if (toast != null) {
			toast.measure(View.MeasureSpec.makeMeasureSpec(screen.width(), View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(screen.height(), View.MeasureSpec.AT_MOST));
			toast.layout(0, 0, toast.getMeasuredWidth(), toast.getMeasuredHeight());
			Rect place = new Rect();
			boolean placed = shown.getGravity() != Gravity.NO_GRAVITY;
			Gravity.apply(placed ? shown.getGravity() : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, toast.getWidth(),
					toast.getHeight(), screen, shown.getXOffset(),
					placed ? shown.getYOffset() : (int) (24 * app.getResources().getDisplayMetrics().density), place);
			canvas.save();
			canvas.translate(place.left, place.top);
			toast.draw(canvas);
			canvas.restore();
		}
		File parent = file.getAbsoluteFile().getParentFile();
		parent.mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("screenshot saved: " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	// ---- helpers -------------------------------------------------------------------------------------

	static String setting(String name) {
		String value = System.getProperty(name);
		return value == null || value.isEmpty() ? null : value;
	}

	static String setting(String name, String otherwise) {
		return setting(name) == null ? otherwise : setting(name);
	}

	static void say(String text) {
		System.out.println("[phone] " + text);
	}

	static void copyTree(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	static void deleteTree(Path root) throws IOException {
		try (Stream<Path> paths = Files.walk(root)) {
			for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				if (!path.equals(root)) {
					Files.delete(path);
				}
			}
		}
	}
}
