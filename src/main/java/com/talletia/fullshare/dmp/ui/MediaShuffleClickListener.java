/*
 * Toggles shuffle for MediaControlActivity on click, sets the player manager's play mode to match,
 * and refreshes the mode icons.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.MessageToast;

/**
 * shuffle button click listener
 *
 */
class MediaShuffleClickListener implements View.OnClickListener {
    final MediaControlActivity mediaControlActivity;

    MediaShuffleClickListener(MediaControlActivity mediaControlActivity) {
        this.mediaControlActivity = mediaControlActivity;
    }

    @Override
    public void onClick(View v) {
        // shuffleOn drives the mode. On sets 8193 and clears repeatOn, and off sets 8192. The
        // toasts use the shuffle strings.
        mediaControlActivity.shuffleOn = !mediaControlActivity.shuffleOn;
        if (mediaControlActivity.shuffleOn) {
            mediaControlActivity.playerManager.setPlayMode(8193);
            new MessageToast(mediaControlActivity.getApplicationContext(), R.string.shuffle_on).show();
            // Turning shuffle on clears repeatOn so the two modes are not both on. Turning shuffle
            // off leaves repeatOn as it was.
            mediaControlActivity.repeatOn = false;
        } else {
            mediaControlActivity.playerManager.setPlayMode(8192);
            new MessageToast(mediaControlActivity.getApplicationContext(), R.string.shuffle_off).show();
        }
        // Icons are refreshed last, so they read both flags after the change.
        mediaControlActivity.updateModeIcons();
    }
}
