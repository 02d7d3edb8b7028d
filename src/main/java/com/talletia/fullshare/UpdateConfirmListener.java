/*
 * Handles the Yes button of the update dialog. It dismisses the dialog, opens the update URL
 * through Main, and then exits the app.
 */
package com.talletia.fullshare;

import android.view.View;

import com.talletia.fullshare.common.ui.AppManager;

class UpdateConfirmListener implements View.OnClickListener
{
    final Main mainActivity;

    UpdateConfirmListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        mainActivity.dialog.dismiss();
        mainActivity.openUpdateUrl();
        AppManager.getInstance().exitApp();
    }
}
