/*
 * Each time the user drags the progress bar, shows the new position as played time and sends it as
 * a seek with command 6.
 */
package com.talletia.fullshare.dmp.ui;

import android.widget.SeekBar;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    ProgressSeekListener(MediaControlActivity activity) {
        this.activity = activity;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {}

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Changes made by code are skipped, so progress updates don't come back as seeks.
        if (fromUser) {
            activity.playedView.setText(activity.formatTime(progress));
            activity.sendSeek(6, progress);
        }
    }

    private final MediaControlActivity activity;
}
