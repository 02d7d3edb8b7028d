/*
 * Callback interface that the receiver calls on the thread running onReceive, always with a
 * non-null NetworkInfo.
 */
package com.talletia.statistics.sdk.comm;

import android.net.NetworkInfo;

/**
 * Told of each network state change that NetworkStateReceiver receives.
 */
public interface NetworkStateListener
{
	void onNetworkStateChanged(NetworkInfo networkInfo);
}
