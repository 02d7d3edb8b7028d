/*
 * Handles the No button of the no-Wi-Fi dialog. It sets wifiChoice to 1, so Main.run() returns
 * without DLNA setup, and then exits the app.
 */
package com.talletia.fullshare;

import android.view.View;

import com.talletia.fullshare.common.ui.AppManager;

class NoWifiCancelListener implements View.OnClickListener
{
    final Main mainActivity;

    NoWifiCancelListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        mainActivity.dialog.dismiss();
        mainActivity.wifiChoice = 1;
        AppManager.getInstance().exitApp();
    }
}
