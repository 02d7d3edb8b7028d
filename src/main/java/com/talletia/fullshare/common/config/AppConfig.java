/*
 * Holds process-wide settings and runtime state as public static fields. Other classes read and
 * assign these fields directly, with no accessors or locking. Every value is shared by all threads
 * and lasts as long as the class stays loaded. The defaults below apply until some other code
 * overwrites them. Each of the three MIME tables pairs a MIME type with a file extension.
 */
package com.talletia.fullshare.common.config;

import android.app.Activity;
import android.content.Context;

public class AppConfig {
    public static boolean chinaRegion = true;
    public static Activity currentActivity;
    public static String deviceModel = "";
    public static boolean checkUpdate = false;
    public static boolean trialMode = false;
    public static String updateServer = "";
    public static String osVersion = "";
    public static String versionName = "V2.0.0";
    /**
     * Starts as null rather than an empty string, so readers must handle null until something
     * assigns it.
     */
    public static String ipAddress = null;
    public static float scaleFactor = 1.5f;
    public static int updateSize;
    public static boolean wifiDirectMode = false;
    public static boolean wifiApMode = false;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * ConnectionTask.saveDownload checks this before writing each chunk, so setting it to false
     * aborts any running download.
     */
    public static boolean sdCardAvailable = true;
    public static int updateVersion;
    public static int dmsServerState = 274;
    public static String selectedServerUdn;
    public static String downloadPath = "/sdcard/download/";
    public static String updateFeature;
    public static String dmsServerName = "";
    public static String dmsServerUdn = "";
    public static String wifiSsid = "";
    public static String updateName;
    public static int autoStart = 0;
    public static int shareMusic = 1;
    public static String updateUrl;
    public static int shareVideo = 1;
    public static int shareImage = 1;
    public static String currentRendererUdn = "fullshare";
    public static boolean forceUpdate = false;
    /**
     * Version code of the update XML and of the installed package, set by
     * AppManager.parseVersionInfo; Main.checkVersion compares them.
     */
    public static String latestVersion = "";
    public static String currentVersion = "";
    /**
     * Application context, set in Main.onCreate.
     */
    public static Context appContext;
    /**
     * Each row of these tables is a pair {MIME type, extension}. One extension can belong to
     * several types, as .wav does for audio/wav and audio/x-wav here, and .wmv does for two video
     * types below.
     */
    public static String[][] audioMimeTypes = {new String[]{"audio/mpeg", ".mp3"}, new String[]{"audio/x-ms-wma", ".wma"}, new String[]{"audio/midi", ".mid"}, new String[]{"audio/wav", ".wav"}, new String[]{"audio/x-wav", ".wav"}, new String[]{"audio/mp4", "mp4"}, new String[]{"audio/vorbis", ".ogg"}, new String[]{"audio/x-hx-aac-adts", ".adif"}, new String[]{"audio/x-aiff", ".aif "}};
    public static String[][] videoMimeTypes = {new String[]{"video/mpeg", "mp4"}, new String[]{"video/x-mpeg", ".mpeg"}, new String[]{"video/mp4", ".mp4"}, new String[]{"video/3gpp", ".3gpp"}, new String[]{"video/quicktime", ".mov"}, new String[]{"video/mp2t", ".ts"}, new String[]{"video/x-ms-wmv", ".wmv"}, new String[]{"video/x-msvideo", ".avi"}, new String[]{"video/x-ms-asf", ".wmv"}};
    public static String[][] imageMimeTypes = {new String[]{"image/png", ".png"}, new String[]{"image/jpeg", ".jpg"}, new String[]{"image/gif", ".gif"}, new String[]{"image/bmp", ".bmp"}, new String[]{"image/tiff", ".tiff"}, new String[]{"image/jp2", ".jp2"}};
}
