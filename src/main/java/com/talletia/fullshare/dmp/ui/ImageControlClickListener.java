package com.talletia.fullshare.dmp.ui;

import android.view.View;

/**
 * image control click listener
 *
 */
class ImageControlClickListener implements View.OnClickListener {
	final ImageActivity imageActivity;
	
	ImageControlClickListener(ImageActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public void onClick(View v) {
		// A running slideshow is paused before stepping to the next image.
		if(imageActivity.renderManager.isResumeOnStart()) {
			imageActivity.pausePlayback();
		}
		imageActivity.playNext();			
	}			
}
