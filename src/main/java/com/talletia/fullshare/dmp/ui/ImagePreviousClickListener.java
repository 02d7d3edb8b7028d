/*
 * Click handler bound to one ImageActivity. It reads the slideshow state from that activity's
 * renderManager, calls its pause and previous methods, and keeps no state of its own.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

/**
 * image previous click listener
 *
 */
class ImagePreviousClickListener implements View.OnClickListener {
	final ImageActivity imageActivity;

	ImagePreviousClickListener(ImageActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public void onClick(View v) {			
		// A running slideshow is paused before stepping back to the previous image.
		if(imageActivity.renderManager.isSlideshowRunning()) {
			imageActivity.pausePlayback();
		}
		imageActivity.playPrevious();
	}	
}
