/*
 * Persists serialized events in the STATISTICS preferences and delivers them from a background
 * thread. enqueue encrypts an event, stores it under a payload- key and queues that key.
 * ensureRunning starts a worker whose run picks a content-provider insert or a direct send from
 * proxy mode, a proxy check and the device manufacturer. Both senders drain the key queue, delete
 * a stored payload once handled, and stop at the first failure after requeuing its key. init must
 * be called before enqueue or ensureRunning, since prefs and appContext start unset.
 */
package com.talletia.statistics.sdk.event;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.talletia.statistics.sdk.Logger;
import com.talletia.statistics.sdk.SdkState;
import com.talletia.statistics.sdk.util.DeviceUtil;
import com.talletia.statistics.sdk.util.Encryptor;
import com.talletia.statistics.sdk.comm.CommConstants;
import com.talletia.statistics.sdk.comm.ConfigClient;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

public class PayloadSender implements Runnable
{

	private SharedPreferences prefs;
	/**
	 * Holds preference keys, not payloads; the stored text is read back by key at send time.
	 */
	private LinkedBlockingQueue queue = new LinkedBlockingQueue();
	private static PayloadSender instance;
	/**
	 * Set when a worker thread starts and cleared when its run ends; while set, ensureRunning
	 * starts no new thread.
	 */
	private static boolean running = false;
	private static Encryptor encryptor;
	private static Context appContext = null;
	/**
	 * Sampled by ensureRunning just before each worker starts, then read by run.
	 */
	private static boolean proxyEnabled = false;

	private PayloadSender()
	{
		this.encryptor = new Encryptor("ACME");
	}

	public static PayloadSender getInstance()
	{
		if (instance == null)
		{
			instance = new PayloadSender();
		}

		return instance;
	}

	private String typeOf(String jsonPayload)
	{
		// Matches the type field by substring on compact JSON, e.g. a payload containing
		// "type":"launch" gives the segment launch-.
		if (jsonPayload.contains("\"type\":\"launch\""))
			return "launch-";
		if (jsonPayload.contains("\"type\":\"feedback\""))
			return "feedback-";
		if (jsonPayload.contains("\"type\":\"exception\""))
			return "exception-";
		if (jsonPayload.contains("\"type\":\"host_action\""))
			return "host_action-";
		return null;
	}

	// Queues stored payloads, dropping them while more than 20 entries are stored
	private synchronized void loadPending()
	{
		// size counts every preference entry, not only payloads, and is recomputed after each
		// removal; with 25 entries, payload keys are deleted until the total reaches 20, then the
		// rest are queued.
		int size = prefs.getAll().size();
		for (String key : prefs.getAll().keySet())
		{
			if (key.startsWith("payload-"))
			{
				if (size > 20)
				{
					this.prefs.edit().remove(key).commit();
					size = prefs.getAll().size();
				}
				else
				{
					this.queue.offer(key);
				}
			}

		}
	}

	private void sendViaProvider()
	{
		// The loop ends when the queue is empty or after the first failed insert, so take is
		// reached only while the queue is non-empty.
		while (this.queue.size() != 0)
		{
			String jsonKey;
			try
			{
				jsonKey = (String) queue.take();
				if (jsonKey == null)
					break;
			}
			catch (InterruptedException e)
			{
				return;
			}
			Logger.logVerbose("Got a payload to send: " + jsonKey);
			String jsonPayload = this.prefs.getString(jsonKey, null);
			Logger.logVerbose("Payload contents: " + jsonPayload);

			// A key whose payload is no longer in preferences is removed and skipped.
			if (jsonPayload == null)
			{

				this.prefs.edit().remove(jsonKey).commit();
			}
			else
			{
				ContentResolver contentResolver = appContext.getContentResolver();
				Uri uri = Uri.parse(CommConstants.PROVIDER_URI);
				ContentValues cv = new ContentValues();
				cv.clear();
				cv.put("key", jsonKey);
				cv.put("value", jsonPayload);
				Uri resultUri = contentResolver.insert(uri, cv);
				// A non-null insert result counts as delivered and the stored copy is deleted; on
				// failure the key goes to the back of the queue and the loop stops, leaving it for
				// a later run.
				if (resultUri != null)
				{
					this.prefs.edit().remove(jsonKey).commit();
				}
				else
				{
					Logger.logDebug("Unable to send JSON. Placing back in queue.");
					queue.offer(jsonKey);
					break;
				}
			}
		}
	}

	private void sendDirectly()
	{
		while (this.queue.size() != 0)
		{
			String jsonKey;
			try
			{
				jsonKey = (String) queue.take();
				if (jsonKey == null)
					break;
			}
			catch (InterruptedException e)
			{
				return;
			}

			Logger.logVerbose("Got a payload to send: " + jsonKey);
			String jsonPayload = this.prefs.getString(jsonKey, null);
			Logger.logVerbose("Payload contents: " + jsonPayload);

			if (jsonPayload == null)
			{

				this.prefs.edit().remove(jsonKey).commit();
			}
			else
			{
				int hResult = new ConfigClient().send(jsonPayload);
				Logger.logInfo("http result = " + hResult);

				// 2xx, any 4xx and exactly 500 all delete the stored payload so it is not retried;
				// any other code, such as 503, requeues the key and stops this run.
				if (hResult >= 200 && hResult < 300)
				{
					this.prefs.edit().remove(jsonKey).commit();
				}
				else if (hResult >= 400 && hResult < 500)
				{
					this.prefs.edit().remove(jsonKey).commit();
				}
				else if (hResult == 500)
				{
					this.prefs.edit().remove(jsonKey).commit();
				}
				else
				{
					Logger.logDebug("Unable to send JSON. Placing back in queue.");
					queue.offer(jsonKey);
					break;
				}
			}
		}
	}

	public void init(Context context)
	{
		// Same STATISTICS file as LaunchTracker and MetricsDispatcher, so loadPending's size
		// counts their entries too.
		this.prefs = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		this.appContext = context;
	}

	public void enqueue(JsonEvent evt)
	{
		Random rnd = new Random();

		String jsonPayload = evt.toJsonString();
		// Keys look like payload-launch-12345; a repeated random number overwrites the earlier
		// payload with that key.
		String jsonKey = "payload-" + typeOf(jsonPayload) + rnd.nextInt();
		try
		{
			String encEvent = this.encryptor.encrypt(jsonPayload);

			// commit writes synchronously, so the payload is stored before its key is queued;
			// encryption or write failures are printed and the event is dropped.
			this.prefs.edit().putString(jsonKey, encEvent).commit();
			this.queue.offer(jsonKey);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	public void flushPending()
	{
		// Rebuilds the queue from storage, so only keys still in preferences are queued.
		instance.queue.clear();
		instance.loadPending();
	}

	public synchronized void ensureRunning()
	{
		Logger.logWarn("ensureRunning = " + running);
		if (!running)
		{
			running = true;
			// Proxy availability is checked once per worker start, not per payload.
			proxyEnabled = DeviceUtil.checkProxy(appContext);
			new Thread(this).start();
		}
	}

	@Override
	public void run()
	{
		try
		{
			// In proxy mode the provider path needs both a passed proxy check and the matching
			// manufacturer; other manufacturers send directly, and the matching one without a
			// proxy sends only when a flush was requested.
			if (SdkState.proxyMode && proxyEnabled && Build.MANUFACTURER.equals("ACME"))
			{
				Logger.logInfo("proxySend A ");
				sendViaProvider();
			}
			else if (SdkState.proxyMode && !Build.MANUFACTURER.equals("ACME"))
			{
				Logger.logInfo("directlySend A");
				sendDirectly();
			}
			else if (!SdkState.proxyMode)
			{
				Logger.logInfo("directlySend B");
				sendDirectly();
			}
			else
			{
				if (SdkState.flushRequested)
				{
					Logger.logInfo("directlySend C");
					sendDirectly();
					// Cleared after one direct send, so later runs in this state send nothing
					// until the flag is set again.
					SdkState.flushRequested = false;
				}
				else
				{
					Logger.logWarn("No data send");
				}
			}
		}
		catch (Exception e)
		{
			Logger.logError(e.getMessage());
		}
		finally
		{
			// Cleared even when sending throws, so the next ensureRunning can start a new worker.
			running = false;
		}
		Logger.logWarn("run() running = " + running);
	}
}
