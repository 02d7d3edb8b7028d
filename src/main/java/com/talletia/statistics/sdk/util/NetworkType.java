/*
 * Single static check that reduces the active network to a short lower-case label, handling the
 * no-context and no-connection cases before looking at the type.
 */
package com.talletia.statistics.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Type of the active network: "wifi", "mobile" (or another type name in lower case), "none"
 * without a connection, "unknown" without a context.
 */
public class NetworkType
{
	public static String detect(Context context)
	{
		if (context == null)
			return "unknown";
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
		if ((info == null) || (!info.isConnected()))
			return "none";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return "mobile";
		// Other types use the platform's type name, so "ETHERNET" becomes "ethernet"; toLowerCase
		// uses the default locale.
		return info.getTypeName().toLowerCase();
	}
}
