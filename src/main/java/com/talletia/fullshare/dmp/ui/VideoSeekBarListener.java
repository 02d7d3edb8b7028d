/*
 * Seeks VideoActivity's video to the seek bar's progress when the user drags it.
 */
package com.talletia.fullshare.dmp.ui;

import android.widget.SeekBar;

/**
 * video seekbar listener
 *
 */
class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VideoActivity videoActivity;

    VideoSeekBarListener(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes seek, so progress set by code is ignored. Progress is in milliseconds,
        // because VideoPreparedListener sets the bar's max to the duration.
        if (fromUser) {
            videoActivity.videoView.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
