/*
 * Dialog key listener that Main shares across all its dialogs.
 */
package com.talletia.fullshare;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MainKeyListener implements DialogInterface.OnKeyListener
{
    final Main mainActivity;

    MainKeyListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes back and search, so a dialog cannot be closed without a button
        // and run() keeps waiting for a choice. Other keys return false and go on as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
