/*
 * Advances to the next image on click, pausing a running slideshow first so a manual step leaves
 * the slideshow paused.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

/**
 * image next click listener
 *
 */
class ImageNextClickListener implements View.OnClickListener {
	final ImageActivity imageActivity;
	
	ImageNextClickListener(ImageActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public void onClick(View v) {
		if(imageActivity.renderManager.isSlideshowRunning()) {
			imageActivity.pausePlayback();
		}
		// playNext runs whether or not the slideshow was running.
		imageActivity.playNext();			
	}			
}
