/*
 * On click, stops video playback and shows the controls. In render state 0 it seeks to the start
 * instead.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

/**
 * stops playback, or rewinds the video when already stopped
 *
 */
class VideoStopClickListener implements View.OnClickListener {
	final VideoActivity videoActivity;

	VideoStopClickListener(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	public void onClick(View v) {
		// Render state 0 is also the state from which VideoPlayPauseClickListener starts playback
		// with the loader.
		if(videoActivity.playerManager.getRenderState() == 0) {
			videoActivity.videoView.seekTo(0);
		} else {
			videoActivity.stopPlayback();
			videoActivity.cancelHideControls();
			videoActivity.showControls();
		}
	}
}
