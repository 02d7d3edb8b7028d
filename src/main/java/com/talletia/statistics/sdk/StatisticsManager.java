/*
 * Static entry point of the statistics SDK. init stores the application context and runs a
 * one-time setup. That setup reads the API key, market tag and debuggable flag from manifest
 * metadata and copies telephony, device and package details into SdkState. It also starts the
 * payload sender, session tracker, metrics dispatcher and network listener, after which a
 * configuration fetch may run on a background thread. fetchConfiguration reads appContext, so init
 * has to run first.
 */
package com.talletia.statistics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talletia.statistics.sdk.comm.CommConstants;
import com.talletia.statistics.sdk.comm.ConfigClient;
import com.talletia.statistics.sdk.comm.NetworkStateReceiver;
import com.talletia.statistics.sdk.util.DeviceUtil;
import com.talletia.statistics.sdk.event.LaunchTracker;
import com.talletia.statistics.sdk.event.PayloadSender;
import com.talletia.statistics.sdk.metric.MetricsDispatcher;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SimpleTimeZone;

public class StatisticsManager
{
  /**
   * Holds the application context rather than the context passed in, so this static field does not
   * keep an activity alive; it is null until init runs.
   */
  public static Context appContext = null;

  public static void uploadStatistics()
  {
    PayloadSender.getInstance().ensureRunning();
  }

  public static void init(Context context)
  {
    // Cleared on every init call, including a repeated call where initialize returns early.
    SdkState.pendingUpload = false;
    appContext = context.getApplicationContext();
    initialize();
    if (SdkState.fetchConfigOnInit)
      startConfigFetch();
  }

  public static void setCrashReportEnabled(boolean enabled)
  {
    CrashReporter.getInstance().setCrashReportEnabled(enabled);
  }

  public static void startTracking(Context context)
  {
    LaunchTracker.trackLaunch(context);
  }

  private static void initialize()
  {
    // A second init call only logs here and keeps the state from the first call.
    if (SdkState.initialized)
    {
      Logger.logVerbose("Already initialized...");
      return;
    }
    Logger.logVerbose("Initializing...");

    // Reference time 2000-02-01 00:00:00 GMT (month is zero-based), in seconds
    GregorianCalendar localGregorianCalendar = new GregorianCalendar(2000, 1, 1, 0, 0, 0);
    localGregorianCalendar.setTimeZone(new SimpleTimeZone(0, "GMT"));
    SdkState.baseTimeSeconds = (localGregorianCalendar.getTimeInMillis() / 1000L);
    String marketInfo;
    NetworkStateReceiver.init();
    // Reset before the metadata read, so a failed lookup leaves logging in non-debug mode; once
    // this is set true below, DEBUG and VERBOSE messages are printed.
    SdkState.debuggable = false;
    String apiKey = null;
    marketInfo = null;
    try
    {
      // Without PackageManager.GET_META_DATA, metaData is null and both keys read as
      // absent.
      ApplicationInfo localApplicationInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);

      if ((localApplicationInfo == null) || (localApplicationInfo.metaData == null) || (!localApplicationInfo.metaData.containsKey("ztefeedback_uid"))) {
    	  apiKey = null;
      }
      else {
          apiKey = localApplicationInfo.metaData.getString("ztefeedback_uid");
      }

      if ((localApplicationInfo != null) && (localApplicationInfo.metaData != null) && (localApplicationInfo.metaData.containsKey("marketinfo")))
      {
      	  marketInfo = localApplicationInfo.metaData.getString("marketinfo");
      }
      else
      {
    	  marketInfo = null;
      }

      if ((localApplicationInfo != null) && ((localApplicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0))
        SdkState.debuggable = true;
    }
    catch (Exception localException)
    {
      // Any failure here is logged and leaves apiKey and marketInfo null, so the checks below
      // treat both as missing.
      Logger.logException("Unexpected error while reading application info.", localException);
    }

    // A missing or empty key stops a debuggable build with an exception. A release build only logs
    // an error and continues setup with the null or empty key.
    if ((apiKey == null) || (apiKey.equals("")))
    {
      if (SdkState.debuggable)
      {
        throw new RuntimeException("No ZTEStatistics api key specified. Please make sure you have specified your api key in your AndroidManifest.xml");
      }

      Logger.logError("No ZTEStatistics api key specified. Please make sure you have specified your api key in your AndroidManifest.xml");
    }

  
	if ((marketInfo == null) || (marketInfo.equals("")))
    {
      marketInfo = "preload";
    }

	SdkState.apiKey = apiKey;
	SdkState.marketInfo = marketInfo;

    TelephonyManager localTelephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
    SdkState.simOperatorName = localTelephonyManager.getSimOperatorName();
    SdkState.networkOperatorName = localTelephonyManager.getNetworkOperatorName();
    SdkState.networkType = localTelephonyManager.getNetworkType();
    SdkState.packageName = appContext.getPackageName();

    SdkState.androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    SdkState.deviceDescriptor = DeviceUtil.getDeviceDescriptor(appContext);
    SdkState.deviceFeatures = DeviceUtil.getDeviceFeatures(appContext);

    // When no device id is reported, a constant default is stored instead, so SdkState.deviceId is
    // set on both paths.
    if (localTelephonyManager.getDeviceId() != null)
      SdkState.deviceId = localTelephonyManager.getDeviceId();
    else
    {
      Logger.logError("NO IMEI");
      SdkState.deviceId = CommConstants.DEFAULT_DEVICE_ID;
    }

    PayloadSender.getInstance().init(appContext);
    PayloadSender.getInstance().flushPending();

    SessionTracker.getInstance().init(appContext);
    MetricsDispatcher.setContext(appContext);
    NetworkStateReceiver.addListener(new NetworkListener());
    try
    {
      PackageManager localPackageManager = appContext.getPackageManager();
      PackageInfo localPackageInfo = localPackageManager.getPackageInfo(appContext.getPackageName(), 0);
      int versionCode = localPackageInfo.versionCode; 
      SharedPreferences prefs = appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
      // The version code goes into the same preferences file that fetchConfiguration writes to,
      // under its own key, and commit writes it synchronously.
      prefs.edit().putInt("app_version_code", versionCode).commit(); 
      SdkState.appVersionCode = Integer.toString(versionCode);

      SdkState.appName = localPackageManager.getApplicationLabel(localPackageManager.getApplicationInfo(localPackageInfo.packageName, 0)).toString();
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
	  // The app name falls back to "this app". When the failure comes before the version is read,
	  // appVersionCode stays unset, and setup still completes.
	  SdkState.appName = "this app";
    }

    // Set only at the end, so an exception thrown earlier, such as the missing-key exception,
    // leaves the state uninitialized and a later init runs setup again.
    SdkState.initialized = true;
  
    Logger.logVerbose("Done initializing..."); 
  }

  /**
   * Requests configuration for the Android ID and copies each entry into preferences under
   * "appConfiguration." plus its key. For example, key "interval" with Integer 30 becomes the int
   * entry "appConfiguration.interval" = 30. Values of any other type, such as Double, are skipped.
   */
  static void fetchConfiguration()
  {
    SharedPreferences prefs = appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
    Logger.logVerbose("Fetching new configuration.");
    ConfigClient localConfigClient = new ConfigClient();
    HashMap localHashMap = localConfigClient.requestConfiguration(SdkState.androidId);
    Logger.logVerbose("App configuration: " + localHashMap.toString());
    Iterator localIterator = localHashMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      String key = (String)localIterator.next();
      Object value = localHashMap.get(key);
      Logger.logVerbose("- %s = %s", key, value);
      // Each entry is committed on its own, so if the loop stops partway the entries already
      // written remain.
      if ((value instanceof Integer))
        prefs.edit().putInt("appConfiguration." + key, ((Integer)value).intValue()).commit();
      else if ((value instanceof String))
        prefs.edit().putString("appConfiguration." + key, (String)value).commit();
      else if ((value instanceof Boolean))
        prefs.edit().putBoolean("appConfiguration." + key, ((Boolean)value).booleanValue()).commit();
      else if ((value instanceof Long))
        prefs.edit().putLong("appConfiguration." + key, ((Long)value).longValue()).commit();
      else if ((value instanceof Float))
        prefs.edit().putFloat("appConfiguration." + key, ((Float)value).floatValue()).commit();
    }
  }

  private static void startConfigFetch()
  {
    // A new thread lets init return without waiting for the fetch.
    new ConfigFetchThread().start();
  }
}
