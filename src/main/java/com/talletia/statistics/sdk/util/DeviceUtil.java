/*
 * Stateless static helpers: three read facts from a Context and the platform, now formats the
 * clock, and countOccurrences counts substrings.
 */
package com.talletia.statistics.sdk.util;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.talletia.statistics.sdk.comm.CommConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device facts and small text helpers of the SDK.
 */
public class DeviceUtil
{
	/**
	 * Manufacturer, model and screen, e.g. "ACME/Phone 1/720x1280/320".
	 */
	public static String getDeviceDescriptor(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Build.MANUFACTURER + "/" + Build.MODEL + "/" + metrics.widthPixels + "x" + metrics.heightPixels + "/" + metrics.densityDpi;
	}

	/**
	 * Names of the system's available features, separated by ','.
	 */
	public static String getDeviceFeatures(Context context)
	{
		StringBuilder features = new StringBuilder();
		FeatureInfo[] infos = context.getPackageManager().getSystemAvailableFeatures();
		if (infos != null)
		{
			for (FeatureInfo info : infos)
			{
				// Entries with a null name are skipped; on the platform, such an entry describes
				// an OpenGL ES version rather than a named feature.
				if (info.name == null)
					continue;
				// A comma goes before every name but the first, so there is never a leading or
				// trailing comma, and no features give an empty string.
				if (features.length() > 0)
					features.append(',');
				features.append(info.name);
			}
		}
		return features.toString();
	}

	/**
	 * True when the phone has the provider that uploads payloads for the SDK (PROVIDER_URI);
	 * false without it or without a context.
	 */
	public static boolean checkProxy(Context context)
	{
		if (context == null)
			return false;
		// Only the URI's authority is looked up; resolveContentProvider returns null when no
		// installed package declares it.
		String authority = Uri.parse(CommConstants.PROVIDER_URI).getAuthority();
		return context.getPackageManager().resolveContentProvider(authority, 0) != null;
	}

	// The current local time; it holds no ';', the separator of launch times
	public static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// Non-overlapping occurrences of part in text
	public static int countOccurrences(String text, String part)
	{
		// An empty part is rejected because indexOf would keep finding it at the same index and
		// the loop would never end.
		if ((text == null) || (part == null) || (part.length() == 0))
			return 0;
		int count = 0;
		int index = text.indexOf(part);
		while (index != -1)
		{
			count++;
			// The search restarts after the whole match, so matches don't overlap: "aaaa" with
			// "aa" counts 2, not 3.
			index = text.indexOf(part, index + part.length());
		}
		return count;
	}
}
