/*
 * Handles the No button of the update dialog. It dismisses the dialog and posts message 4, which
 * opens the main page without updating.
 */
package com.talletia.fullshare;

import android.view.View;

class UpdateCancelListener implements View.OnClickListener
{
    final Main mainActivity;

    UpdateCancelListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        mainActivity.dialog.dismiss();
        mainActivity.handler.sendEmptyMessage(4);
    }
}
