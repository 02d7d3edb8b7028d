/*
 * A tap on the title area saves the settings to AppConfig and closes the screen, the same as Back.
 */
package com.talletia.fullshare.dms.ui;

import android.view.View;

class SettingsBackListener implements View.OnClickListener {
	final SettingsActivity activity;

	SettingsBackListener(SettingsActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		this.activity.saveSettings();
		activity.finish();
	}
}
