/*
 * Launch activity that gates startup on a usable local network and on a check for a running
 * service. onCreate registers a Wi-Fi receiver and starts run() on a background thread. That
 * thread waits for the first onResume, prepares device data, then checks the network and may post
 * message 1 for the no-Wi-Fi dialog. After that it may post message 7 for the running-service
 * dialog. MainHandler carries out these messages on the UI thread. Dialog listeners, the receiver
 * and onDestroy answer through volatile flags, which run() polls every 100 ms. Finally run()
 * initialises DLNA, posts 3, 5 or 4 to choose the update check, help page or main page, and starts
 * the DLNA service.
 */
package com.talletia.fullshare;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.log.UncaughtExceptionLogger;
import com.talletia.fullshare.common.ui.AppManager;
import com.talletia.fullshare.common.ui.BasicActivity;
import com.talletia.fullshare.common.ui.InfoDialog;
import com.talletia.fullshare.dmc.ui.AppHelp;
import com.talletia.fullshare.dmc.ui.MainPage;
import com.talletia.fullshare.dms.logic.DlnaManager;
import com.talletia.fullshare.xml.TaskLauncher;
import com.talletia.statistics.sdk.StatisticsManager;

import java.lang.reflect.Method;
import java.util.List;

public class Main extends BasicActivity implements Runnable
{
    /**
     * Created in onCreate. run() posts integer codes to it so that dialogs and page switches
     * happen on the UI thread.
     */
    MainHandler handler;

    /**
     * Stays false until the first onResume; run() polls it before doing any work. This and the
     * other flags that run() polls are set on the UI thread, hence volatile.
     */
    volatile boolean resumed = false;

    /**
     * Stays -1 while the no-Wi-Fi dialog is unanswered. The settings button sets 0, and cancel or
     * onDestroy sets 1. run() waits while it is -1 and returns on 1.
     */
    volatile int wifiChoice = -1;
    /**
     * Stays -1 until the running-service dialog is answered. Yes sets 0, and No or onDestroy sets
     * 1. run() waits on -1 and returns on 1.
     */
    volatile int aliveShowChoice = -1;

    /**
     * Read from the "flag" key of the "help" preferences at the start of run(). When false, the
     * help page is opened (message 5); when true, the main page (message 4).
     */
    boolean helpFlagSet = false;

    private String prefsName = "help";

    /**
     * Holds the dialog most recently built. Each show method replaces it, and the button listeners
     * and onResume reach it through this field.
     */
    InfoDialog dialog = null;

    /**
     * Set by P2pConnectionInfoListener. isWifiReady() polls it for about 0.5 s off the UI thread.
     */
    volatile boolean apConnected = false;
    /**
     * Set true by WifiStateReceiver on a connected broadcast and never reset here. Once it is
     * true, run() leaves both of its Wi-Fi wait loops.
     */
    volatile boolean wifiConnected = false;

    /**
     * Made on the first Wi-Fi Direct query and used for every later one.
     */
    private WifiP2pManager.Channel p2pChannel = null;

    private WifiStateReceiver wifiReceiver = null;

    DlnaManager dmsLogic = null;

    /**
     * A single instance is shared by all three dialogs, so back and search are blocked on each of
     * them.
     */
    DialogInterface.OnKeyListener keyListener = new MainKeyListener(this);

    /**
     * Compare the received version with the installed one and continue
     * with either the update dialog, the help page or the main page.
     */
    final void checkVersion(String versionInfo) {
        AppManager.getInstance().parseVersionInfo(versionInfo);
        // Any string difference counts, older as well as newer. When the strings are equal, the
        // same help-or-main choice is made as in run().
        if (!AppConfig.latestVersion.equals(AppConfig.currentVersion)) {
            showUpdateDialog();
        } else if (!helpFlagSet) {
            handler.sendEmptyMessage(5);
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    final void requestVersionInfo() {
        // The handler is passed to the task. MainHandler sends code 336 with a String in msg.obj
        // to checkVersion.
        new TaskLauncher(handler, AppConfig.updateServer).launch();
    }

    /**
     * Open the update URL in a browser.
     */
    final void openUpdateUrl() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The page address is read from AppConfig.updateUrl.
        intent.setData(Uri.parse(AppConfig.updateUrl));
        startActivity(intent);
    }

    final void showAliveShowDialog() {
        // Built when message 7 is handled. Yes goes on to DLNA setup after the kill intent; No
        // makes run() return and exits the app.
        dialog = new InfoDialog(this,
                getString(R.string.attention),
                getString(R.string.aliveshowrunning));

        dialog.addButton(
                getString(R.string.btn_yes),
                new KillAppClickListener(this));
        dialog.addButton(
                getString(R.string.btn_no),
                new AliveShowCancelListener(this));
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    final void showNoWifiDialog() {
        // Built when message 1 is handled. Yes opens Wi-Fi settings and leaves this dialog in
        // place, so onResume can show it again. No exits the app.
        dialog = new InfoDialog(this,
                getString(R.string.no_wifi_network),
                getString(R.string.open_wifi));

        dialog.addButton(
                getString(R.string.btn_yes),
                new WifiSettingsClickListener(this));
        dialog.addButton(
                getString(R.string.btn_no),
                new NoWifiCancelListener(this));
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    /**
     * Show the update available dialog.
     */
    private void showUpdateDialog() {
        dialog = new InfoDialog(this,
                getString(R.string.update_title),
                getString(R.string.update_info));

        dialog.addButton(getString(R.string.btn_yes),
                new UpdateConfirmListener(this));
        dialog.addButton(getString(R.string.btn_no),
                new UpdateCancelListener(this));
        // Back and search are blocked, so only the two buttons can dismiss this dialog.
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    /**
     * Returns true when a local address is found on Wi-Fi, hotspot or Wi-Fi Direct, and leaves
     * that address in AppConfig.ipAddress.
     */
    private boolean isWifiReady() {
        boolean wifiReady = false;

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // Only an active network of type Wi-Fi takes this branch. Mobile data or no network falls
        // through to the hotspot and Wi-Fi Direct checks.
        if ( (networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ) {
            // wlan is connected.
            AppConfig.ipAddress = dmsLogic.getIpAddressByInterface("wlan0");
            if (null != AppConfig.ipAddress) {
                wifiReady = true;
            }
        } else {
            // wifi ap
            try {
                final WifiManager wifimanager = (WifiManager) AppConfig.appContext.getSystemService(Context.WIFI_SERVICE);
                // Both methods are found by reflection. If either is missing, getMethod throws,
                // and the catch below logs the error and returns false.
                Method isWifiApEnabled = wifimanager.getClass().getMethod("isWifiApEnabled");
                Method wifiApState = wifimanager.getClass().getMethod("getWifiApState");
                int apStat = (Integer) wifiApState.invoke(wifimanager);

                // Either test is enough. The state value is compared exactly as written.
                if (isWifiApEnabled.invoke(wifimanager).equals(true) || (apStat == 3)) {
                    // wifi ap is enabled.
                    AppConfig.ipAddress = dmsLogic.getIpAddressByInterface("ap0");

                    // When ap0 has no address, the wlan0 address is tried before giving up on
                    // hotspot mode.
                    if (AppConfig.ipAddress == null) {
                        AppConfig.ipAddress = dmsLogic.getIpAddressByInterface("wlan0");
                    }

                    if (null != AppConfig.ipAddress) {
                        wifiReady = true;
                        AppConfig.wifiApMode = true;
                        // Returning early means a working hotspot skips the Wi-Fi Direct query and
                        // its wait.
                        return wifiReady;
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // wifi direct
                    final WifiP2pManager p2pManager = (WifiP2pManager) this.getSystemService(Context.WIFI_P2P_SERVICE);
                    if (p2pChannel == null) {
                        p2pChannel = p2pManager.initialize(this, getMainLooper(), null);
                    }
                    // The answer is delivered later on the main looper. P2pConnectionInfoListener
                    // fills ipAddress and apConnected.
                    p2pManager.requestConnectionInfo(p2pChannel, new P2pConnectionInfoListener(this));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    int timeout = 0;
                    // Waits at most 5 × 100 ms, about 0.5 s, for that callback; not on the UI
                    // thread (onResume), whose looper delivers it.
                    while (!apConnected && (timeout < 5) && (Looper.myLooper() != getMainLooper())) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // do nothing
                        }
                        timeout++;
                    }

                    // Readiness depends on ipAddress, not on apConnected.
                    if (null != AppConfig.ipAddress) {
                        // Any non-null ipAddress, including one set before this call, marks Wi-Fi
                        // Direct mode here.
                        wifiReady = true;
                        AppConfig.wifiDirectMode = true;
                    }
                }
            } catch(Exception e) {
                AppLogger.logError("wifi ap not ariable. e = " + e.getMessage());
            }
        }

        return wifiReady;
    }

    public void openMainPage() {
        Intent intent = new Intent();
        intent.setClass(this, MainPage.class);
        // After starting MainPage this activity finishes, so pressing back there does not return
        // to it.
        startActivity(intent);

        finish();
    }

    /**
     * Matches on the package name. Returns true if any listed running
     * service (up to 1000) belongs to that package. Returns false when the list is empty or access
     * is denied.
     */
    public boolean isServiceRunning(Context context, String packageName) {
        boolean isRunning = false;

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList
                    = activityManager.getRunningServices(1000);

            // An empty list returns false at once; the loop would give the same result.
            if (!(serviceList.size() > 0)) {
                return false;
            }

            for (int i = 0; i < serviceList.size(); i++) {
                // compareTo returning 0 is an exact, case-sensitive match on the whole package
                // name.
                if (serviceList.get(i).service.getPackageName().compareTo(packageName) == 0) {
                    isRunning = true;
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return isRunning;
    }

    public void openHelpPage() {
        // Writing flag=true here makes the next run() read helpFlagSet as true and go to the main
        // page instead.
        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("flag", true);
        // commit() writes synchronously, before AppHelp is started.
        editor.commit();

        Intent intent = new Intent();
        intent.setClass(this, AppHelp.class);
        startActivity(intent);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the background thread starts, because isWifiReady() reads
        // AppConfig.appContext to get the Wi-Fi service.
        AppConfig.appContext = getApplicationContext();
        // Installed before the statistics SDK loads, so its crash handler chains to this one.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger());

        setContentView(R.layout.main);

        dmsLogic = DlnaManager.getInstance();
        handler = new MainHandler(this);
        rootView = this.findViewById(R.id.main_layout);

        wifiReceiver = new WifiStateReceiver(this);

        // Registered before the thread starts, so a connect broadcast during the no-Wi-Fi wait
        // already sets wifiConnected.
        registerReceiver(wifiReceiver,
                wifiReceiver.createFilter());

        // run() works off the UI thread and sleeps until onResume sets resumed.
        new Thread(this).start();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending show-dialog requests (codes 1 and 7), so no dialog is built for a
        // destroyed activity.
        handler.removeMessages(1);
        handler.removeMessages(7);

        dismissDialog();

        super.onDestroy();

        // Counted as cancelled, so a run() still waiting for an answer ends.
        wifiChoice = 1;
        aliveShowChoice = 1;

        // Paired with the registration in onCreate, so each create and destroy registers and
        // unregisters once.
        unregisterReceiver(wifiReceiver);
    }

    private void dismissDialog() {
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume only releases run(). A later resume, such as returning from Wi-Fi
        // settings, shows the current dialog again if the network is still not ready.
        if (resumed) {
            // wifi is closed just now, display dialog
            if (!isWifiReady()) {
                if (dialog != null) {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        }

        resumed = true;
    }

    @Override
    public void run() {
        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        helpFlagSet = prefs.getBoolean("flag", false);

        // Polls every 10 ms until onResume sets resumed.
        while (!resumed) {
            // wait for activity resume
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // do nothing
            }
        }

        dmsLogic.initDeviceInfo();

        dmsLogic.loadSystemProperties();

        // The statistics calls run only when detectChinaRegion returns true.
        if (dmsLogic.detectChinaRegion(getApplicationContext())) {
            StatisticsManager.init(getApplicationContext());
            StatisticsManager.startTracking(getApplicationContext());
            StatisticsManager.setCrashReportEnabled(true);
            StatisticsManager.uploadStatistics();
        }

        if (!isWifiReady()) {
            // Message 1 shows the no-Wi-Fi dialog on the UI thread while this thread polls every
            // 100 ms.
            handler.sendEmptyMessage(1);

            while ((wifiChoice == -1) && !wifiConnected) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }

            if (!wifiConnected) {
                // A choice of 1 ends run() here, without DLNA setup. A choice of 0 means the user
                // went to Wi-Fi settings.
                if (wifiChoice == 1) {
                    // cancel be pressed
                    return;
                }

                // If no connection arrives within 27 s, message 6 shows a timeout toast and posts
                // exit (message 2) 3 s later. A connect broadcast removes both messages.
                handler.sendEmptyMessageDelayed(6, 27000);

                // This loop has no counter of its own. It ends on a connection or an interrupt,
                // and the delayed messages handle the timeout.
                while (!wifiConnected) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }

                handler.removeMessages(6);
            }

            dismissDialog();
        }

        // The running-service check runs only in trial mode. Message 7 shows the dialog, and this
        // thread polls aliveShowChoice.
        if (AppConfig.trialMode && isServiceRunning(this, "com.qualcomm.wfd.client")) {
            handler.sendEmptyMessage(7);

            while (aliveShowChoice == -1) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }

            if (aliveShowChoice == 1) {
                // cancel be pressed
                return;
            }
        }

        // Reached only after both checks pass or are skipped.
        dmsLogic.initDlna();

        // Message 3 starts the version request, whose reply leads through checkVersion to the
        // update dialog or the same help-or-main choice. Otherwise 5 or 4 is posted directly.
        if (AppConfig.checkUpdate) {
            handler.sendEmptyMessage(3);
        } else if (!helpFlagSet) {
            handler.sendEmptyMessage(5);
        } else {
            handler.sendEmptyMessage(4);
        }

        // Called right after posting, without waiting for the page switch on the UI thread.
        dmsLogic.startDlnaService();
    }
}
