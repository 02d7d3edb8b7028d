/*
 * Toggles repeatOn for a MediaControlActivity on each click, setting play mode 8195 when it turns
 * on and 8192 when it turns off, with a toast for either state.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.MessageToast;

/**
 * Turning the mode on clears shuffleOn. The icons are refreshed only after both flags are set.
 */
class MediaRepeatClickListener implements View.OnClickListener {
    final MediaControlActivity activity;
    
    MediaRepeatClickListener(MediaControlActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.repeatOn = !activity.repeatOn;
        if (activity.repeatOn) {
            activity.playerManager.setPlayMode(8195);
            new MessageToast(activity.getApplicationContext(), R.string.repeat_on).show();
            activity.shuffleOn = false;
        } else {
            // The off path leaves shuffleOn as it is, so afterwards both flags are false only if
            // shuffle was already off.
            new MessageToast(activity.getApplicationContext(), R.string.repeat_off).show();
            activity.playerManager.setPlayMode(8192);
        }
        activity.updateModeIcons();
    }
}
