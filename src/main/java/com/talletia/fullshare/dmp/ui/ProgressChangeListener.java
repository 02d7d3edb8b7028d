/*
 * Lets the user seek in MusicActivity by dragging the seek bar; the start and end of a touch are
 * ignored.
 */
package com.talletia.fullshare.dmp.ui;

import android.widget.SeekBar;

class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
    final MusicActivity activity;
    
    ProgressChangeListener(MusicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls report fromUser false, so progress refreshes don't loop
        // back into seeks. While dragging, every change updates the played time and sends
        // sendSeek(6, progress).
        if (fromUser) {
            activity.playedText.setText(activity.formatTime(progress));
            activity.sendSeek(6, progress);
        }
    }
}
