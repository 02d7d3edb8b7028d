/*
 * Handles the Yes button of the running-service dialog. It dismisses the dialog, sets
 * aliveShowChoice to 0 so Main.run() carries on, and starts an activity for the kill action.
 */
package com.talletia.fullshare;

import android.content.Intent;
import android.util.Log;
import android.view.View;

class KillAppClickListener implements View.OnClickListener
{
    final Main mainActivity;

    KillAppClickListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        mainActivity.dialog.dismiss();
        mainActivity.aliveShowChoice = 0;
        try {
            Intent i = new Intent();
            i.setAction("com.qualcomm.wfd.client.killapp");
            mainActivity.startActivity(i);
        } catch (Exception e) {
            Log.e("fullshare", "close aliveshow exception. e=" + e.getMessage());
        }
    }
}
