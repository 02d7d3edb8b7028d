/*
 * Applies the slide interval picked from the interval list, refreshes the list and closes its
 * dialog.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;
import android.widget.AdapterView;

class ImageIntervalItemClickListener implements AdapterView.OnItemClickListener {
	final ImageActivity imageActivity;

	ImageIntervalItemClickListener(ImageActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0, 1 and 2 map to 5000, 10000 and 15000 ms. Any other position passes 0 to
		// setSlideInterval.
		int interval = 0;
		switch (position) {
		case 0:
			interval = 5 * 1000;
			break;
		case 1:
			interval = 10 * 1000;
			break;
		case 2:
			interval = 15 * 1000;
			break;
		}
		imageActivity.renderManager.setSlideInterval(interval);
		// dmpAdapter is refreshed after the interval change, before the dialog closes.
		imageActivity.dmpAdapter.notifyDataSetChanged();
		if (imageActivity.dmpDialog != null) {
			imageActivity.dmpDialog.dismiss();
		}
	}
}
