package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;

class PlayPauseClickListener implements View.OnClickListener {
    final MusicActivity activity;
    
    PlayPauseClickListener(MusicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // The icon shows the next action: 1 switches to play and calls sendCommand(3); 3 and 0
        // switch to pause. Any other state does nothing.
        if (activity.playerManager.getSourceState() == 1) {
            activity.playButton.setImageResource(R.drawable.ic_play_selector);
            activity.sendCommand(3);
        } else if (activity.playerManager.getSourceState() == 3) {
            activity.playButton.setImageResource(R.drawable.ic_pause_selector);
            activity.sendCommand(8);
        } else if (activity.playerManager.getSourceState() == 0) {
            activity.playButton.setImageResource(R.drawable.ic_pause_selector);
            activity.sendCommand(1);
        }
    }
}
