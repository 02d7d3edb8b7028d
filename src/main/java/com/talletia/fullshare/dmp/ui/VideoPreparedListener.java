package com.talletia.fullshare.dmp.ui;

import android.media.MediaPlayer;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.log.AppLogger;

/**
 * video prepared listener
 *
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoActivity videoActivity;

	VideoPreparedListener(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The seek bar max is set to this duration, so seek bar progress maps directly onto a
		// video position.
		videoActivity.duration = videoActivity.videoView.getDuration();

		videoActivity.seekBar.setMax(videoActivity.duration);				
		videoActivity.durationText.setText(videoActivity.formatTime(videoActivity.duration));

		AppLogger.logError("setOnPreparedListener");
		
		if (videoActivity.videoView != null) {	
			videoActivity.hideLoading();
			// userPaused is set after a user pause: the play icon shows and the controls stay up.
			// Otherwise auto-hide and progress polling start.
			if(!videoActivity.userPaused) {
				videoActivity.playButton.setImageResource(R.drawable.ic_pause_selector);
				videoActivity.cancelHideControls();
				videoActivity.scheduleHideControls();
				videoActivity.sendProgressUpdate();
			} else {
				videoActivity.playButton.setImageResource(R.drawable.ic_play_selector);
				videoActivity.cancelHideControls();
			}
		}
	}
}
