/*
 * Stop button of MusicActivity. Because it sets the source state to 0, a later next or previous
 * click skips its reset unless the state changes again.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

class MusicStopClickListener implements View.OnClickListener {
    final MusicActivity activity;
    
    MusicStopClickListener(MusicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // The source state is forced to 0 and the bar cleared after sendCommand(2).
        activity.sendCommand(2);
        activity.playerManager.setSourceState(0);
        activity.updateProgress(0, 0);
    }
}
