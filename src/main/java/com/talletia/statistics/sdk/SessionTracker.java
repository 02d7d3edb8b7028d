/*
 * Lazily created singleton that, once init is called, records the application context and a start
 * time relative to SdkState.baseTimeSeconds, then logs both.
 */
package com.talletia.statistics.sdk;

import android.content.Context;

/**
 * Singleton marking the start of the application's session, in seconds from the SDK's reference
 * time.
 */
public class SessionTracker
{
	private static SessionTracker instance = null;

	private Context appContext = null;
	private long startSeconds = 0L;

	private SessionTracker()
	{
	}

	public static synchronized SessionTracker getInstance()
	{
		if (instance == null)
			instance = new SessionTracker();

		return instance;
	}

	public void init(Context context)
	{
		this.appContext = context.getApplicationContext();
		// Example: at 1,000,000,000 ms with baseTimeSeconds 400,000, this gives 1,000,000 -
		// 400,000 = 600,000.
		this.startSeconds = System.currentTimeMillis() / 1000L - SdkState.baseTimeSeconds;
		Logger.logVerbose("Session of %s started at %d.", this.appContext.getPackageName(), this.startSeconds);
	}
}
