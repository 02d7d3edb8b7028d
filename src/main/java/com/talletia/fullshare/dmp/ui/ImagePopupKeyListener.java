/*
 * Handles back or search on the renderer popup by closing dmcDialog, if present, and resuming
 * playback.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ImagePopupKeyListener implements DialogInterface.OnKeyListener {
	final ImageActivity imageActivity;

	ImagePopupKeyListener(ImageActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (imageActivity.dmcDialog != null) {
				imageActivity.dmcDialog.dismiss();
			}
			// The resume runs even when dmcDialog is null. Returning false leaves the key
			// unconsumed.
			imageActivity.resumePlayback();
		}
		return false;
	}
}
