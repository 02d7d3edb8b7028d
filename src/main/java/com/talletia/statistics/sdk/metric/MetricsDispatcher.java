package com.talletia.statistics.sdk.metric;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.statistics.sdk.util.DeviceUtil;
import com.talletia.statistics.sdk.util.Encryptor;
import com.talletia.statistics.sdk.comm.CommConstants;
import com.talletia.statistics.sdk.comm.EventType;
import com.talletia.statistics.sdk.event.PayloadSender;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MetricsDispatcher
{

	private static Context	appContext	= null;

	/**
	 * Sets an existing "count" entry back to "1" and returns only the current time, so the launch
	 * history restarts with one entry. It breaks right after changing the map, so the key-set
	 * iteration never goes on over the changed map. A null map (send allows one) has no count.
	 */
	private static String resetCount(Map map)
	{
		String nowTime = DeviceUtil.now();
		if (map == null)
		{
			return nowTime;
		}
		Set<String> set = map.keySet();
		for (String key : set)
		{
			if (key.equals("count"))
			{
				map.remove(key);
				map.put(key, "1");
				break;
			}
		}
		return nowTime;
	}

	// Keeps only the newest MAX_TIMES entries of the ';'-separated launch times
	private static String trimTimes(Map map, String times, int count)
	{
		if (count > CommConstants.MAX_TIMES)
		{
			// The loop runs count - MAX_TIMES + 1 times, each time dropping the oldest entry up to
			// the first ';'. Times holds count + 1 entries, so with a limit of 10 and count 12, 3
			// of 13 are dropped and 10 are kept.
			for (int i = 0; i <= count - CommConstants.MAX_TIMES; i++)
			{
				times = times.substring(times.indexOf(";") + 1);
			}
			if (map != null && map.containsKey("count"))
			{
				map.remove("count");
				map.put("count", Integer.toString(CommConstants.MAX_TIMES));
			}
		}
		return times;
	}

	public static void setContext(Context context)
	{
		appContext = context;
	}

	public static void send(Map map, EventType type)
	{

		// setContext must have been called first; a null appContext throws here.
		SharedPreferences prefs = appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);

		// Discard Metrics if they are not enabled
		if (!prefs.getBoolean("appConfiguration.metrics_enabled", true))
		{
			return;
		}

		MetricEvent evt = new MetricEvent(type);

		boolean found = false;
		String existingLaunchs = null;

		// Only the first key containing "launch" is read and removed. Its value is encrypted JSON
		// holding "count" and "times".
		Set set = prefs.getAll().keySet();

		for (Iterator itr = set.iterator(); itr.hasNext();)
		{
			String key = (String) itr.next();
			if (key.contains("launch"))
			{
				found = true;
				existingLaunchs = prefs.getString(key, "");
				prefs.edit().remove(key).commit();
				break;
			}

		}

		String trimedTimes = null;

		if (found)
		{
			try
			{
				Encryptor encryptor = new Encryptor("ACME");
				String decryptedLaunchs = encryptor.decrypt(existingLaunchs);
				JSONObject json = new JSONObject(decryptedLaunchs);
				int oldcount = Integer.parseInt(json.getString("count"));
				String times = json.getString("times");
				int newcount = DeviceUtil.countOccurrences(times, ";") + 1;
				times += ";" + DeviceUtil.now();
				// A stored count that disagrees with the number of recorded times restarts the
				// history from the current time with count 1, which needs no trimming.
				if (oldcount != newcount)
				{
					times = resetCount(map);
					oldcount = 1;
				}
				trimedTimes = trimTimes(map, times, oldcount);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				trimedTimes = resetCount(map);
			}
		}
		else
		{
			trimedTimes = DeviceUtil.now();
		}
		evt.addTimes(trimedTimes);

		// With a null map the event still gets its times but is never enqueued.
		if (map != null)
		{
			set = map.keySet();

			for (Iterator itr = set.iterator(); itr.hasNext();)
			{
				String key = (String) itr.next();
				String val = (String) map.get(key);
				evt.addField(key, val);
			}

			PayloadSender.getInstance().enqueue(evt);
		}

	}
}
