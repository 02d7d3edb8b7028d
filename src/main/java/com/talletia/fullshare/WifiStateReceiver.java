/*
 * Listens for Wi-Fi network state broadcasts for as long as Main keeps it registered. On a
 * connected state it stores the wlan0 address in AppConfig.ipAddress and sets Main.wifiConnected,
 * which releases run()'s wait loops. It also removes pending timeout (6) and exit (2) messages,
 * which cancels the 27 s timeout path.
 */
package com.talletia.fullshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.talletia.fullshare.common.config.AppConfig;

class WifiStateReceiver extends BroadcastReceiver
{
    final Main mainActivity;

    WifiStateReceiver(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    public IntentFilter createFilter() {
        // The filter passes only the network-state action; onReceive checks the action again
        // before reading extras.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("fullshare", "in main action = " + action);

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != networkInfo) {
                // Only CONNECTED is acted on. Other states, disconnects included, leave
                // wifiConnected and ipAddress unchanged.
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    AppConfig.ipAddress = mainActivity.dmsLogic.getIpAddressByInterface("wlan0");
                    mainActivity.wifiConnected = true;
                    // Removing both codes covers the case where the 27 s timeout has already fired
                    // and the exit is still pending.
                    mainActivity.handler.removeMessages(2);
                    mainActivity.handler.removeMessages(6);
                }
            }
        }
    }
}
