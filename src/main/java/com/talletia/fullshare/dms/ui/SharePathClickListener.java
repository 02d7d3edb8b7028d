package com.talletia.fullshare.dms.ui;

import android.content.Intent;
import android.view.View;

class SharePathClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	SharePathClickListener(SettingsActivity activity1) {
		this.activity = activity1;
	}

	/**
	 * Request code 10 is matched in SettingsActivity.onActivityResult.
	 */
	public void onClick(View v) {
		Intent locaFileIntent = new Intent();
		locaFileIntent.setClass(this.activity, LocalFileActivity.class);
		this.activity.startActivityForResult(locaFileIntent, 10);
	}
}
