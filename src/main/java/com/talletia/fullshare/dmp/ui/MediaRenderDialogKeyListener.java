package com.talletia.fullshare.dmp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MediaRenderDialogKeyListener implements DialogInterface.OnKeyListener {
    MediaRenderDialogKeyListener(MediaControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only key code 84 or Back closes dmcDialog. Returning false still lets the dialog handle
        // the key.
        boolean dismissed = false;
        if (keyCode == 84 || keyCode == KeyEvent.KEYCODE_BACK) {
            dismissed = true;
        }
        if (dismissed && activity.dmcDialog != null) {
            activity.dmcDialog.dismiss();
            // The dialog and adapter references are cleared so the next render dialog builds fresh
            // ones.
            activity.dmcDialog = null;
            activity.dmcAdapter = null;

            // Playback resumes only in repeat mode 3, the slideshow that opening the dialog paused.
            if (activity.playerManager.getRepeatMode() == 3) {
                activity.resumeIfNeeded();
            }
        }
        return false;
    }

    private final MediaControlActivity activity;
}
