/*
 * Starts or pauses the slideshow on click, recording in suspended whether the user paused it.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.ui.MessageToast;

/**
 * toggles the slideshow
 *
 */
class ImageSlideshowToggleListener implements View.OnClickListener {
	final ImageActivity imageActivity;

	ImageSlideshowToggleListener(ImageActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public void onClick(View v) {
		// When isSlideshowRunning is set, the click pauses the slideshow and marks it suspended.
		if(imageActivity.renderManager.isSlideshowRunning()) {
			imageActivity.suspended = true;
			imageActivity.pausePlayback();
		} else {
			// Resuming needs more than one item and a current index before the last. With 5 items,
			// index 3 resumes, but index 4 shows the last toast.
			imageActivity.suspended = false;
			if(imageActivity.getItemCount() > 1 && (imageActivity.getCurrentIndex() < imageActivity.getItemCount() - 1)) {
				imageActivity.resumePlayback();
			} else {

				// suspended stays false even when the slideshow cannot resume.
				new MessageToast(AppConfig.currentActivity, R.string.last).show();
			}
		}
	}
}
