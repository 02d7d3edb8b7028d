/*
 * Handles the No button of the running-service dialog. It sets aliveShowChoice to 1, which makes
 * Main.run() return, and then exits the app.
 */
package com.talletia.fullshare;

import android.view.View;

import com.talletia.fullshare.common.ui.AppManager;

class AliveShowCancelListener implements View.OnClickListener
{
    final Main mainActivity;

    AliveShowCancelListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        mainActivity.dialog.dismiss();
        mainActivity.aliveShowChoice = 1;
        AppManager.getInstance().exitApp();
    }
}
