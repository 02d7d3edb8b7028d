/*
 * Handles the Yes button of the no-Wi-Fi dialog. It sets wifiChoice to 0, which starts
 * Main.run()'s 27-second wait for a connection, and opens the system Wi-Fi settings.
 */
package com.talletia.fullshare;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class WifiSettingsClickListener implements View.OnClickListener
{
    final Main mainActivity;

    WifiSettingsClickListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        // The dialog is not dismissed here. It stays so it can be shown again on return, and run()
        // dismisses it once connected.
        mainActivity.wifiChoice = 0;
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivity.startActivity(intent);
    }
}
