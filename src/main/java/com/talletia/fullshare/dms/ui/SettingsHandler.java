/*
 * Passes every message's code to SettingsActivity.handleState on the handler's thread; handleState
 * ignores codes it does not know.
 */
package com.talletia.fullshare.dms.ui;

import android.os.Handler;
import android.os.Message;

class SettingsHandler extends Handler {
	final SettingsActivity activity;

	SettingsHandler(SettingsActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		default:
			this.activity.handleState(msg.what);
		}
	}
}
