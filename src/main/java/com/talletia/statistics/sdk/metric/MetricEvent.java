/*
 * Builds a metric event whose JSON holds a type tag, a times string and further flat string
 * fields. MetricsDispatcher calls its package-private constructor and adders, and failures are
 * logged rather than thrown.
 */
package com.talletia.statistics.sdk.metric;

import com.talletia.statistics.sdk.Logger;
import com.talletia.statistics.sdk.comm.EventType;
import com.talletia.statistics.sdk.event.JsonEvent;

import org.json.JSONException;

public class MetricEvent extends JsonEvent
{
	MetricEvent(EventType type)
	{
		try
		{
			put(type.getValue(), "type");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	void addTimes(String times)
	{
		try
		{
			put(times, "times");
		}
		catch (Exception e)
		{
			Logger.logError("Unable to add data to metric: times = " + times);
		}
	}

	void addField(String key, String value)
	{
		try
		{
			// The key is a single path element, so the value lands at top level and overwrites any
			// earlier field of that name, including type or times.
			put(value, key);
		}
		catch (Exception e)
		{
			Logger.logError("Unable to add data to metric: " + key + " = " + value);
		}
	}
}
