/*
 * Closes the image activity's dmpDialog when back or search reaches the dialog, and does nothing
 * when dmpDialog is null.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ImageDialogKeyListener implements DialogInterface.OnKeyListener {
	final ImageActivity imageActivity;

	ImageDialogKeyListener(ImageActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) && imageActivity.dmpDialog != null) {
			imageActivity.dmpDialog.dismiss();
		}
		// Returning false leaves the key unconsumed, so the dialog's default key handling still
		// runs after the dismiss.
		return false;
	}
}
