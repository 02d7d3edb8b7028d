/*
 * On click, cancels auto-hide and opens VideoActivity's renderer list, titled with render_title.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;

/**
 * video render click listener
 *
 */
class VideoRenderClickListener implements View.OnClickListener {
	final VideoActivity videoActivity;

	VideoRenderClickListener(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	public void onClick(View v) {
		// Cancelling first means no pending hide fires while the list is up.
		videoActivity.cancelHideControls();
		videoActivity.showDeviceList(videoActivity.getString(R.string.render_title));
	}
}
