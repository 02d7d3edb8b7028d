/*
 * Moves VideoActivity to the next video on click. When the render state is 3 or 1, it first stops
 * playback and shows the controls.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

/**
 * video next click listener
 *
 */
class VideoNextClickListener implements View.OnClickListener {
	final VideoActivity videoActivity;

	VideoNextClickListener(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	public void onClick(View v) {
		if(videoActivity.playerManager.getRenderState() == 3 || videoActivity.playerManager.getRenderState() == 1) {
			videoActivity.stopPlayback();			
			videoActivity.cancelHideControls();
			videoActivity.showControls();
		}
		// playNext runs in every render state.
		videoActivity.playNext();
	}
}
