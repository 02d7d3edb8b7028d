/*
 * Previous button of MediaControlActivity and the mirror of MediaNextClickListener: it runs the
 * same state check on playerManager, and only the final command differs (5 instead of 4).
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

/**
 * Sends command 5, first sending command 2 when the player is in state 3 or 1.
 */
class MediaPreviousClickListener implements View.OnClickListener {
    MediaPreviousClickListener(MediaControlActivity activity) {
        this.activity = activity;
    }

    /**
     * The extra inner block only groups the statements and changes nothing about scope.
     */
    public void onClick(View v) {
        {
            // Command 2 must go out before command 5 in states 3 and 1; in any other state, only 5
            // is sent.
            if (activity.playerManager.getPlayState() == 3
                    || activity.playerManager.getPlayState() == 1) {
                activity.sendCommand(2);
            }
            activity.sendCommand(5);
        }
    }

    private final MediaControlActivity activity;
}
