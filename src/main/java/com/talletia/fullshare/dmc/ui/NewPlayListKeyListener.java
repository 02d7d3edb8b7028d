/*
 * Back-key hook for NewPlayList's device list dialog. It closes the dialog and drops both the
 * server and renderer adapters.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class NewPlayListKeyListener implements DialogInterface.OnKeyListener {
    final NewPlayList newPlayList;

    NewPlayListKeyListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Nothing is released if listDialog is already null. Returning false lets the dialog still
        // handle Back.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.newPlayList.listDialog != null) {
            this.newPlayList.listDialog.dismiss();
            this.newPlayList.listDialog = null;
            this.newPlayList.serverAdapter = null;
            this.newPlayList.renderAdapter = null;
        }

        return false;
    }
}
