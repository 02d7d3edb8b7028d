/*
 * Stop button of MediaControlActivity. It branches on the activity's type field rather than on the
 * player state, and the activity does the sending, progress update and dialog work.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;

class MediaStopClickListener implements View.OnClickListener {
    MediaStopClickListener(MediaControlActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Types 1 and 2 send command 2, reset the progress display to 0/0 and show the play icon.
        // Type 3 opens the slideshow dialog instead. Other types do nothing.
        switch (activity.type) {
            // Types 1 and 2 share one branch through fall-through; a case added between them would
            // split it.
            case 1:
            case 2:
                activity.sendCommand(2);
                activity.updateProgress(0, 0);
                // playButton may be absent, so the icon is only changed when it exists.
                if (activity.playButton != null) {
                    activity.playButton
                        .setImageResource(R.drawable.ic_vplay_selector);
                }
                break;
            case 3:
                // Type 3 sends no command here; the next step is left to the dialog the activity
                // shows.
                activity.showSlideshowDialog();
                break;
            default:
                break;
        }// switch
    }// onClick

    private final MediaControlActivity activity;
}
