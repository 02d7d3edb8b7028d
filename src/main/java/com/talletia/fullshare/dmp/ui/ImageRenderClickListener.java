/*
 * On click, shows the controls and then opens the renderer picker dialog, titled with
 * render_title.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;

/**
 * image render click listener
 *
 */
class ImageRenderClickListener implements View.OnClickListener {
	final ImageActivity imageActivity;

	ImageRenderClickListener(ImageActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public void onClick(View v) {
		imageActivity.showControls();
		imageActivity.showDmcDialog(imageActivity.getString(R.string.render_title));			
	}
}
