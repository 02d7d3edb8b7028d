/*
 * Opens the NewPlayList screen from the video player on click, passing the media type as the
 * "type" extra. The class given to setClass makes this an explicit intent, so only that activity
 * receives it.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.Intent;
import android.view.View;

import com.talletia.fullshare.dmc.ui.NewPlayList;

/**
 * video play list click listener
 *
 */
class VideoPlaylistClickListener implements View.OnClickListener {
	final VideoActivity videoActivity;

	VideoPlaylistClickListener(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Type 2 matches the type video playback passes to MediaControlActivity. This activity
		// stays open underneath.
		intent.putExtra("type", 2);
		intent.setClass(videoActivity, NewPlayList.class);
		videoActivity.startActivity(intent);
	}
}
