/*
 * Next button of MusicActivity. It tests the source state from playerManager rather than the play
 * state, and it resets the progress display and the play icon itself before sending command 4
 * through the activity's sendCommand.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;

class MusicNextClickListener implements View.OnClickListener {
    final MusicActivity activity;
    
    MusicNextClickListener(MusicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Playing or paused sources are reset and the bar is cleared first. sendCommand(4) then
        // runs in every state.
        if ((activity.playerManager.getSourceState() == 3)
            || (activity.playerManager.getSourceState() == 1)) {
            activity.sendCommand(2);
            activity.updateProgress(0, 0);
            activity.playButton.setImageResource(R.drawable.ic_play_selector);
        }
        activity.sendCommand(4);
    }
}
