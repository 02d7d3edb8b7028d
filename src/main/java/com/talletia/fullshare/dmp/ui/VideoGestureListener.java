/*
 * Toggles VideoActivity's controls on a single tap, but only hides them when the render state is
 * 1.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
	final VideoActivity videoActivity;

	VideoGestureListener(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(!videoActivity.controlsVisible) {
			videoActivity.showControls();
			videoActivity.cancelHideControls();
			videoActivity.scheduleHideControls();
		} else if(videoActivity.playerManager.getRenderState() == 1) {
			videoActivity.cancelHideControls();
			videoActivity.hideControls();
		} else {
			videoActivity.cancelHideControls();
			videoActivity.showControls();
		}
		// true marks the tap as handled.
		return true;
	}
}
