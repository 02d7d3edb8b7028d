/*
 * Play/pause button of MediaControlActivity; the player state read from playerManager picks at
 * most one command, which goes to the activity's sendCommand.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

class MediaPlayPauseClickListener implements View.OnClickListener {
    MediaPlayPauseClickListener(MediaControlActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Maps the player state to one command: 1 sends 3, 3 sends 8, and 0 or 2 sends 1. Any other
     * state sends nothing, so the click is ignored.
     */
    public void onClick(View v) {
        // media control
        if (activity.playerManager.getPlayState() == 1) {
            // getPlayState is called again in each else-if, so each branch compares a fresh read
            // of the state.
            activity.sendCommand(3);
        } else if (activity.playerManager.getPlayState() == 3) {
            activity.sendCommand(8);
        } else if (activity.playerManager.getPlayState() == 0
                || activity.playerManager.getPlayState() == 2) {
            activity.sendCommand(1);
        }
    }

    private final MediaControlActivity activity;
}
