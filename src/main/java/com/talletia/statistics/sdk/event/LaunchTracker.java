/*
 * Counts app launches and reports each one as a launch metric. trackLaunch caches the application
 * context and reads the prior count from the encrypted launch record in the STATISTICS
 * preferences. It stores that count plus one in SdkState, then hands count, market, app version
 * and device id to MetricsDispatcher.
 */
package com.talletia.statistics.sdk.event;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.statistics.sdk.SdkState;
import com.talletia.statistics.sdk.util.Encryptor;
import com.talletia.statistics.sdk.comm.EventType;
import com.talletia.statistics.sdk.metric.MetricsDispatcher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchTracker
{
	/**
	 * Set once by initContext and never replaced, so getPrefs needs trackLaunch to have run first.
	 */
	private static Context appContext = null;

	private static SharedPreferences getPrefs()
	{
		return appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
	}

	public static void trackLaunch(Context context)
	{
		initContext(context);

		// countLaunches returns 0 when no record exists or it cannot be read, so a first launch is
		// counted as 1.
		SdkState.launchCount = countLaunches() + 1;

		Map map = new HashMap();
		map.put("count", String.valueOf(SdkState.launchCount));
		map.put("market", SdkState.marketInfo);
		map.put("app_version", SdkState.appVersionCode);
		map.put("did", SdkState.deviceId);

		MetricsDispatcher.send(map, EventType.LAUNCH);
	}

	// Reads the count of the first stored launch record and removes any further ones
	private static int countLaunches()
	{
		int keysRead = 0;
		int count = 0;
		Set set = getPrefs().getAll().keySet();

		for (Iterator itr = set.iterator(); itr.hasNext();)
		{
			String key = (String) itr.next();
			if (key.contains("launch"))
			{
				// Only the first key containing "launch", in the order the key set yields, is
				// parsed; any later such keys are deleted.
				if (keysRead == 0)
				{
					String existingLaunchs = getPrefs().getString(key, "");
					Encryptor encryptor = new Encryptor("ACME");
					try
					{
						existingLaunchs = encryptor.decrypt(existingLaunchs);
					}
					catch (Exception e)
					{
						// If decryption fails, the raw stored string is parsed instead; if that
						// parse also fails, count stays 0.
						e.printStackTrace();
					}

					keysRead++;

					try
					{
						JSONObject json = new JSONObject(existingLaunchs);
						count = Integer.parseInt(json.getString("count"));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
				else
				{
					getPrefs().edit().remove(key).commit();
				}
			}
		}
		return count;
	}

	private static void initContext(Context context)
	{
		if (appContext == null)
		{
			// The application context is kept rather than the caller's, since it is held in a
			// static field for the process lifetime.
			appContext = context.getApplicationContext();
		}
	}
}
