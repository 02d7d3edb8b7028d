/*
 * Logs VideoActivity player errors. For local playback it hides the loader, toasts the error and
 * stops, then moves to the next video or finishes at the last one.
 */
package com.talletia.fullshare.dmp.ui;

import android.media.MediaPlayer;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.ui.MessageToast;

/**
 * video error listener
 *
 */
class VideoErrorListener implements MediaPlayer.OnErrorListener {
	final VideoActivity videoActivity;

	VideoErrorListener(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AppLogger.logError("ViewVideo error, waht=" + what + " extra=" + extra);
		// Handled only when currentRendererUdn is null and what is positive. Other errors are logged and
		// swallowed.
		if (AppConfig.currentRendererUdn == null && what > 0) {
			videoActivity.hideLoading();
			new MessageToast(videoActivity.getApplicationContext(), R.string.video_play_error).show();
			// The last-item test matches VideoCompletionListener, so with 3 items, index 2
			// finishes the activity.
			if (videoActivity.getCurrentIndex() == videoActivity.getCount() - 1) {
				new MessageToast(videoActivity.getApplicationContext(), R.string.last).show();
				videoActivity.stopPlayback();
				videoActivity.finish();
			} else {
				videoActivity.stopPlayback();
				videoActivity.playNext();
			}
		}
		// Returning true marks every error as handled, so MediaPlayer does not call a completion
		// listener afterward.
		return true;
	}
}
