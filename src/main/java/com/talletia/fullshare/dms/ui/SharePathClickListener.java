/*
 * Opens the LocalFileActivity folder picker for a result with request code 10.
 * SettingsActivity.onActivityResult matches that code to show the chosen path.
 */
package com.talletia.fullshare.dms.ui;

import android.content.Intent;
import android.view.View;

class SharePathClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	SharePathClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent localFileIntent = new Intent();
		localFileIntent.setClass(this.activity, LocalFileActivity.class);
		this.activity.startActivityForResult(localFileIntent, 10);
	}
}
