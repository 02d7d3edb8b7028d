/*
 * Key listener for MediaControlActivity's render dialog. It tears the dialog down through the
 * activity's dmcDialog and dmcAdapter fields and, for media type 3, hands control back to the
 * activity's resumeIfNeeded.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MediaRenderDialogKeyListener implements DialogInterface.OnKeyListener {
    MediaRenderDialogKeyListener(MediaControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only Search or Back closes dmcDialog. Returning false still lets the dialog handle
        // the key.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
                && activity.dmcDialog != null) {
            // Because the field is set to null just below, a second Back or Search after dismissal
            // skips this whole branch, the resume included.
            activity.dmcDialog.dismiss();
            // The dialog and adapter references are cleared so the next render dialog builds fresh
            // ones.
            activity.dmcDialog = null;
            activity.dmcAdapter = null;

            // Playback resumes only in media type 3, the slideshow that opening the dialog paused.
            if (activity.playerManager.getMediaType() == 3) {
                activity.resumeIfNeeded();
            }
        }
        return false;
    }

    private final MediaControlActivity activity;
}
