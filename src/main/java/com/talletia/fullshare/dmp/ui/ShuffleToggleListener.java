/*
 * Toggles MusicActivity's shuffleOn on each click. On sets play mode 8193, shows shuffle_on and
 * clears loopOn; off sets mode 8192 and shows shuffle_off. The icons refresh last so they reflect
 * both flags, and the toasts use the activity itself as context.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.MessageToast;

class ShuffleToggleListener implements View.OnClickListener {
    final MusicActivity activity;
    
    ShuffleToggleListener(MusicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.shuffleOn = !activity.shuffleOn;
        if (activity.shuffleOn) {
            activity.playerManager.setPlayMode(8193);
            new MessageToast(activity, R.string.shuffle_on).show();
            activity.loopOn = false;
        } else {
            activity.playerManager.setPlayMode(8192);
            new MessageToast(activity, R.string.shuffle_off).show();
        }
        activity.updateModeIcons();
    }
}
