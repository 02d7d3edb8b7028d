/*
 * Global, mutable state of the statistics SDK, held in public static fields with no
 * synchronization. SessionTracker reads baseTimeSeconds to turn wall-clock time into SDK-relative
 * seconds.
 */
package com.talletia.statistics.sdk;

/**
 * Shared state of the SDK: flags and the values read once at initialization.
 */
public class SdkState
{
	public static boolean initialized = false;
	public static boolean debuggable = false;
	public static boolean fetchConfigOnInit = false;
	public static boolean pendingUpload = false;
	public static boolean proxyMode = false;
	public static boolean flushRequested = false;

	// Seconds from the Unix epoch to the SDK's reference time
	public static long baseTimeSeconds;

	public static String apiKey;
	public static String marketInfo;
	public static String simOperatorName;
	public static String networkOperatorName;
	public static int networkType;
	public static String packageName;
	public static String androidId;
	public static String deviceDescriptor;
	public static String deviceFeatures;
	public static String deviceId;
	public static String appVersionCode;
	public static String appName;
	public static int launchCount;
}
