/*
 * Toggles the image activity's controls on a single tap: hidden controls are shown with a fresh
 * auto-hide timer, and visible ones are hidden at once.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * image gesture listener
 *
 */
class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ImageActivity imageActivity;

	ImageGestureListener(ImageActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(!imageActivity.controlsVisible) {
			imageActivity.showControls();
			// Cancelling first drops any pending hide, so only the newly scheduled one stays.
			imageActivity.cancelHideControls();
			imageActivity.scheduleHideControls();
		} else {
			imageActivity.cancelHideControls();
			imageActivity.hideControls();
		}
		// Returning true marks the tap as handled.
		return true;
	}
}
