/*
 * Talks to one collector over HttpURLConnection. Both calls first resolve the address from the
 * manifest meta-data through StatisticsManager.appContext and give up early without it. Each call
 * opens and disconnects its own connection, and failures are logged and turned into an empty map
 * or -1 rather than thrown.
 */
package com.talletia.statistics.sdk.comm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.talletia.statistics.sdk.Logger;
import com.talletia.statistics.sdk.StatisticsManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * HTTP client of the collector, whose address is the "ztefeedback_url" meta-data of the
 * application. Payloads are posted as text; the configuration is a JSON object fetched by GET.
 */
public class ConfigClient
{
	private static final int TIMEOUT_MS = 15000;

	// The collector's address from the manifest, or null when it is not given
	private String collectorUrl()
	{
		Context context = StatisticsManager.appContext;
		// With no appContext, both public methods return early without touching the network.
		if (context == null)
			return null;
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// An empty value counts as missing and falls through to the error log below, the same
			// as a missing key.
			if ((info.metaData != null) && (info.metaData.getString("ztefeedback_url") != null) && (!info.metaData.getString("ztefeedback_url").equals("")))
				return info.metaData.getString("ztefeedback_url");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.logException("Unexpected error while reading application info.", e);
		}
		Logger.logError("No ZTEStatistics url specified. Please make sure you have specified ztefeedback_url in your AndroidManifest.xml");
		return null;
	}

	/**
	 * Returns the configuration values the collector gives for the device, or an empty map when
	 * they can't be fetched.
	 */
	public HashMap requestConfiguration(String deviceId)
	{
		HashMap<String, Object> result = new HashMap<String, Object>();
		String url = collectorUrl();
		if (url == null)
			return result;

		HttpURLConnection connection = null;
		try
		{
			if (deviceId != null)
				url += (url.contains("?") ? "&" : "?") + "did=" + URLEncoder.encode(deviceId, "UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Logger.logWarn("Configuration request answered " + connection.getResponseCode());
				return result;
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				body.write(buffer, 0, n);
			}
			in.close();

			// The body must be a JSON object; an array or invalid text throws JSONException, which
			// the catch below handles.
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			for (Iterator<String> keys = json.keys(); keys.hasNext();)
			{
				String key = keys.next();
				// Values keep their org.json types (String, Integer, JSONObject and so on), and
				// nested objects are not flattened.
				result.put(key, json.get(key));
			}
		}
		catch (Exception e)
		{
			// When a failure comes after some keys were copied, the partly filled map is still
			// returned.
			Logger.logException("Unable to fetch the configuration.", e);
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
		return result;
	}

	/**
	 * Posts one payload as the request body (text/plain, UTF-8) and returns the HTTP status, or -1
	 * when no answer is received.
	 */
	public int send(String payload)
	{
		String url = collectorUrl();
		if (url == null)
			return -1;

		HttpURLConnection connection = null;
		try
		{
			// Encoding first means a null payload throws NullPointerException, caught below as -1,
			// before any connection opens.
			byte[] body = payload.getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// The fixed length must equal the bytes written. It is taken from the encoded body
			// rather than the string length, so multi-byte characters are counted correctly.
			connection.setFixedLengthStreamingMode(body.length);
			connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			return connection.getResponseCode();
		}
		catch (Exception e)
		{
			Logger.logException("Unable to send the payload.", e);
			return -1;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}
}
