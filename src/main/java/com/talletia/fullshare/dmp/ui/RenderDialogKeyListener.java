/*
 * Key listener for MusicActivity's render dialog; it matches the media control version except that
 * it never resumes playback. Clearing renderDialog and renderAdapter lets the activity build a
 * fresh dialog and adapter next time.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class RenderDialogKeyListener implements DialogInterface.OnKeyListener {
    final MusicActivity activity;
    
    RenderDialogKeyListener(MusicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back or Search closes the chooser and drops both references. Returning false leaves the
        // key to the dialog's own handling.
        if (((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_SEARCH))
            && activity.renderDialog != null) {
            activity.renderDialog.dismiss();
            activity.renderDialog = null;
            activity.renderAdapter = null;
        }
        return false;
    }
}
