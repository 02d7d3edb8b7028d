/*
 * Consumes Back and Search while the Wi-Fi notice is open, so neither key dismisses it. Other keys
 * get default handling.
 */
package com.talletia.fullshare.dms.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
	final WaitDialogController controller;

	DialogKeyListener(WaitDialogController d) {
		this.controller = d;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		return (keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_SEARCH);
	}

}
