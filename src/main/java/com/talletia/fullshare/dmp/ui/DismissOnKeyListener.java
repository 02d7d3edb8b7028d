package com.talletia.fullshare.dmp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissOnKeyListener implements DialogInterface.OnKeyListener {
    DismissOnKeyListener(MediaControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Search and Back both close dmpDialog. Returning false leaves the dialog's own key
        // handling in place.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.dmpDialog != null) {
                activity.dmpDialog.dismiss();
            }
        }
        return false;
    }

    private final MediaControlActivity activity;
}
