/*
 * When a video ends, stops playback. At the final item it shows the last toast and finishes the
 * activity; otherwise it plays the next video.
 */
package com.talletia.fullshare.dmp.ui;

import android.media.MediaPlayer;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.MessageToast;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final VideoActivity videoActivity;

	VideoCompletionListener(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// With 4 items, only index 3 counts as last.
		if (videoActivity.getCurrentIndex() == videoActivity.getCount() - 1) {
			new MessageToast(videoActivity.getApplicationContext(), R.string.last).show();
			videoActivity.stopPlayback();
			videoActivity.finish();
		} else {
			videoActivity.stopPlayback();
			videoActivity.playNext();
		}
	}
}
