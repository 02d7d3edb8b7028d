/*
 * Reacts to connectivity changes: on connect it restarts the payload sender if an upload is
 * pending, and on disconnect it only logs.
 */
package com.talletia.statistics.sdk;

import android.net.NetworkInfo;

import com.talletia.statistics.sdk.comm.NetworkStateListener;
import com.talletia.statistics.sdk.event.PayloadSender;

class NetworkListener
  implements NetworkStateListener
{
  @Override
  public void onNetworkStateChanged(NetworkInfo networkInfo)
  {
    // States other than connected and disconnected, such as connecting, are ignored.
    if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
    {
      Logger.logVerbose("Network connected.");
      if (SdkState.pendingUpload)
      {
        PayloadSender.getInstance().ensureRunning();
      }
    }

    if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED)
      Logger.logVerbose("Network disconnected.");
  }
}
