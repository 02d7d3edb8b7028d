/*
 * Opens the slideshow interval picker when its view is clicked, using the slideshow_interval
 * string as the dialog title.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;

/**
 * image intervel click listener
 *
 */
class ImageIntervalClickListener implements View.OnClickListener {
	final ImageActivity imageActivity;

	ImageIntervalClickListener(ImageActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public void onClick(View v) {
		imageActivity.showIntervalDialog(imageActivity.getString(R.string.slideshow_interval));
	}	
}
