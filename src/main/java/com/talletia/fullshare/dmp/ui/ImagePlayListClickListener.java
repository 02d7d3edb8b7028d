/*
 * Opens the NewPlayList screen from the image viewer on click, passing type 3 in the intent.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.Intent;
import android.view.View;

import com.talletia.fullshare.dmc.ui.NewPlayList;

/**
 * image play list click listener
 *
 */
class ImagePlayListClickListener implements View.OnClickListener {
	final ImageActivity imageActivity;

	ImagePlayListClickListener(ImageActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Type 3 is the same value ImageRendererItemClickListener sends with image items.
		intent.putExtra("type", 3);
		intent.setClass(imageActivity, NewPlayList.class);
		imageActivity.startActivity(intent);
	}
}
