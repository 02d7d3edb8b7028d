package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;

/**
 * video play pause click listener
 *
 */
class VideoPlayPauseClickListener implements View.OnClickListener {
	final VideoActivity videoActivity;

	VideoPlayPauseClickListener(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	public void onClick(View v) {
		videoActivity.cancelHideControls();
		// Playback starts when paused is set or render state is 0; otherwise it pauses.
		if(videoActivity.paused || (videoActivity.playerManager.getRenderState() == 0)) {
			if(videoActivity.playerManager.getRenderState() == 0) {
				videoActivity.showLoading();
			}
			videoActivity.startPlayback();
			videoActivity.playButton.setImageResource(R.drawable.ic_pause_selector);
			videoActivity.cancelHideControls();
			videoActivity.scheduleHideControls();
			// userPaused is cleared on start and set on pause. Other listeners read it to decide
			// whether to resume.
			videoActivity.userPaused = false;
		} else {
			videoActivity.pauseVideo();
			videoActivity.playButton.setImageResource(R.drawable.ic_play_selector);
			videoActivity.userPaused = true;
		}
		// Set while paused, so the next click starts playback again.
		videoActivity.paused = videoActivity.userPaused;
	}
}
