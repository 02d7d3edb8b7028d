/*
 * Click handler bound to one VideoActivity. The activity's methods do all the playback work; this
 * class only decides whether the stop and control steps run before playPrevious.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

/**
 * video previous click listener
 *
 */
class VideoPreviousClickListener implements View.OnClickListener {
	final VideoActivity videoActivity;

	VideoPreviousClickListener(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	public void onClick(View v) {
		// In render state 3 or 1 playback stops first. The previous item is requested in every
		// state.
		if(videoActivity.playerManager.getRenderState() == 3 || videoActivity.playerManager.getRenderState() == 1) {
			videoActivity.stopPlayback();
			videoActivity.cancelHideControls();
			videoActivity.showControls();
		}
		videoActivity.playPrevious();
	}
}
