/*
 * Runs VideoActivity's timers on the creating thread. A load timeout toasts and resets the player,
 * the progress tick updates the bar and re-posts itself, and message 305 hides the controls.
 */
package com.talletia.fullshare.dmp.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talletia.fullshare.R;

class VideoHandler extends Handler {
	final VideoActivity videoActivity;

	VideoHandler(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case VideoActivity.loadTimeoutWhat:
			Toast.makeText(videoActivity, R.string.req_timeout, 1000).show();
			videoActivity.resetPlayer();
			break;
		case VideoActivity.progressUpdateMsg:
			// playedPosition holds the current position for each tick.
			videoActivity.playedPosition = videoActivity.videoView.getCurrentPosition();
			videoActivity.updateProgress(videoActivity.playedPosition, videoActivity.duration);
			// Re-posting every 800 ms keeps the tick running. Nothing in this handler ends the
			// loop.
			sendEmptyMessageDelayed(VideoActivity.progressUpdateMsg, 800);
			break;
		case 305:
			videoActivity.hideControls();
			break;
		}
		super.handleMessage(msg);
	}
}
