/*
 * Receives the Wi-Fi Direct connection info that isWifiReady() requests. It reports the result
 * through AppConfig.ipAddress and Main.apConnected.
 */
package com.talletia.fullshare;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.talletia.fullshare.common.config.AppConfig;

class P2pConnectionInfoListener implements WifiP2pManager.ConnectionInfoListener
{
    final Main mainActivity;

    P2pConnectionInfoListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // A non-null group owner address means a group exists. The local address is then taken
        // from wlan0, or from p2p0 when wlan0 has none.
        if (info.groupOwnerAddress != null) {
            AppConfig.ipAddress = mainActivity.dmsLogic.getIpAddressByInterface("wlan0");
            if (null == AppConfig.ipAddress) {
                AppConfig.ipAddress = mainActivity.dmsLogic.getIpAddressByInterface("p2p0");
            }
            mainActivity.apConnected = true;
        } else {
            // Without a group, ipAddress is left unchanged and only apConnected is cleared.
            mainActivity.apConnected = false;
        }
    }
}
