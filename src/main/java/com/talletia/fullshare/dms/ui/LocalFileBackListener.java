/*
 * Makes a tap on the picker's title area act like Back, moving up one folder level.
 */
package com.talletia.fullshare.dms.ui;

import android.view.View;

class LocalFileBackListener implements View.OnClickListener {
	final LocalFileActivity activity;

	LocalFileBackListener(LocalFileActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {

		activity.goUp();
	}
}
