/*
 * Fan-out from connectivity broadcasts to listeners in a static list shared by every receiver
 * instance; init clears the list and addListener appends to it.
 */
package com.talletia.statistics.sdk.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Receives the network state broadcasts (declared in the manifest for
 * android.net.conn.CONNECTIVITY_CHANGE and android.net.wifi.STATE_CHANGE) and passes the state on
 * to the registered listeners.
 */
public class NetworkStateReceiver extends BroadcastReceiver
{
	/**
	 * All three methods lock on this list's own monitor; a listener added twice is called twice.
	 */
	private static final ArrayList<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();

	// Starts with no listeners
	public static void init()
	{
		synchronized (listeners)
		{
			listeners.clear();
		}
	}

	public static void addListener(NetworkStateListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Both broadcasts carry the state under the same "networkInfo" extra.
		NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (networkInfo == null)
			return;

		ArrayList<NetworkStateListener> copy;
		synchronized (listeners)
		{
			// Copying under the lock lets the listeners run without holding it, so a listener may
			// call addListener safely; a listener added during delivery is first called on the
			// next broadcast.
			copy = new ArrayList<NetworkStateListener>(listeners);
		}
		for (NetworkStateListener listener : copy)
		{
			listener.onNetworkStateChanged(networkInfo);
		}
	}
}
