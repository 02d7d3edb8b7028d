/*
 * Next button of MediaControlActivity: it reads the state from the activity's playerManager and
 * issues numbered commands through the activity's sendCommand, in the order that method receives
 * them.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

/**
 * Sends command 4, first sending command 2 when the player is in state 3 or 1.
 */
class MediaNextClickListener implements View.OnClickListener {
    MediaNextClickListener(MediaControlActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The order matters here: command 2 goes first, then 4. In other states, only 4 is sent.
        if (activity.playerManager.getPlayState() == 3
                || activity.playerManager.getPlayState() == 1) {
            activity.sendCommand(2);
        }
        activity.sendCommand(4);
    }

    private final MediaControlActivity activity;
}
