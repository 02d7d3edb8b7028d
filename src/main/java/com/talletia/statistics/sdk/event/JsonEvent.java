/*
 * Base for events sent as one JSON object. The constructor stores the API key under appid, then
 * subclasses add fields through put with a key path, and toJsonString renders the result for
 * storage and sending. addDeviceInfo fills a device object from Android build fields, SDK state
 * and the detected network type.
 */
package com.talletia.statistics.sdk.event;

import com.talletia.statistics.sdk.Logger;
import com.talletia.statistics.sdk.SdkState;
import com.talletia.statistics.sdk.StatisticsManager;
import com.talletia.statistics.sdk.util.NetworkType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonEvent
{
	/**
	 * Only put and the constructor write here, so every event carries appid before any subclass
	 * field.
	 */
	protected JSONObject json = new JSONObject();

	public JsonEvent()
	{
		try
		{
			put(SdkState.apiKey, "appid");
		}
		catch (JSONException e)
		{
			Logger.logException("Exception setting date.", e);
		}

	}

	public String toJsonString()
	{
		return this.json.toString();
	}

	// Stores the value under the nested key path, creating intermediate objects as needed
	public void put(String value, String... path) throws JSONException
	{
		JSONObject ref = this.json;
		for (int i = 0; i < path.length; i++)
		{
			String key = path[i];
			// The last path element receives the value, replacing any earlier value at that key;
			// an empty path stores nothing.
			if (i == path.length - 1)
			{
				ref.put(key, value);
			}
			else if (ref.has(key))
			{
				// getJSONObject throws JSONException if this key already holds a non-object, e.g.
				// put(x, "type", "a") after "type" was set to a string.
				ref = ref.getJSONObject(key);
			}
			else
			{
				JSONObject child = new JSONObject();
				ref.put(key, child);
				ref = child;
			}
		}
	}

	public void addSdkVersion() throws JSONException
	{
		put("0.1.8", "sdk_version");
	}

	public void addDeviceInfo() throws JSONException
	{
		put("Android", "device", "os_name");
		put(android.os.Build.VERSION.RELEASE, "device", "os_version");
		put(android.os.Build.VERSION.INCREMENTAL, "device", "os_build");
		put(android.os.Build.MANUFACTURER, "device", "manufacturer");
		put(android.os.Build.MODEL, "device", "model");
		put(android.os.Build.PRODUCT, "device", "product");
		put(android.os.Build.BRAND, "device", "brand");
		put(android.os.Build.DEVICE, "device", "device");
		put(SdkState.networkOperatorName, "device", "current_carrier");
		put(NetworkType.detect(StatisticsManager.appContext), "device", "network_type");
		put(SdkState.deviceId, "device", "did");
	}
}
