/*
 * Toggles MusicActivity's loopOn on each click. On sets play mode 8195, shows repeat_on and clears
 * shuffleOn; off sets mode 8192 and shows repeat_off, leaving shuffleOn unchanged. updateModeIcons
 * runs last, so it sees both final flags.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.MessageToast;

class RepeatToggleListener implements View.OnClickListener {
    final MusicActivity activity;
    
    RepeatToggleListener(MusicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.loopOn = !activity.loopOn;
        if (activity.loopOn) {
            activity.playerManager.setPlayMode(8195);
            new MessageToast(activity.getApplicationContext(), R.string.repeat_on).show();
            activity.shuffleOn = false;
        } else {
            activity.playerManager.setPlayMode(8192);
            new MessageToast(activity.getApplicationContext(), R.string.repeat_off).show();
        }
        activity.updateModeIcons();
    }
}
