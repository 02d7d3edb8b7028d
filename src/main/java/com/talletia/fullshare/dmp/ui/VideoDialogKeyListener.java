/*
 * Closes VideoActivity's renderer dialog on back or search, then sets the play button and
 * auto-hide according to userPaused.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.talletia.fullshare.R;

class VideoDialogKeyListener implements DialogInterface.OnKeyListener {
	final VideoActivity videoActivity;

	VideoDialogKeyListener(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back or search closes the renderer dialog and drops its adapter. Playback then resumes
		// unless userPaused marks a pause.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) && videoActivity.renderDialog != null) {
			videoActivity.renderDialog.dismiss();
			// Nulling renderDialog and renderAdapter means a later key event finds no dialog and
			// does nothing.
			videoActivity.renderDialog = null;
			videoActivity.renderAdapter = null;
			if(!videoActivity.userPaused) {
				videoActivity.startPlayback();
				// The button shows pause while playing and play while paused.
				videoActivity.playButton.setImageResource(R.drawable.ic_pause_selector);
			} else {
				videoActivity.playButton.setImageResource(R.drawable.ic_play_selector);
			}																											
			videoActivity.scheduleHideControls();
		}
		// Returning false leaves the key to the dialog's default handling.
		return false;
	}
}
