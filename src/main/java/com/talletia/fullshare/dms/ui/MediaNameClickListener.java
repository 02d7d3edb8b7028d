/*
 * Opens the media server name dialog when the name row on the settings screen is tapped.
 */
package com.talletia.fullshare.dms.ui;

import android.view.View;

class MediaNameClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	MediaNameClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		this.activity.showMediaNameDialog();
	}
}
