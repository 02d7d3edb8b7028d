/*
 * Handles the exit sequence's messages on the handler's thread. Code 10 shows the controller's
 * progress dialog, and code 11 dismisses it and exits the app. The exit runs even when no progress
 * dialog exists; other codes are ignored.
 */
package com.talletia.fullshare.dms.ui;

import android.os.Handler;
import android.os.Message;

import com.talletia.fullshare.common.ui.AppManager;

public class DialogHandler extends Handler {
	final WaitDialogController controller;

	public DialogHandler(WaitDialogController w) {
		this.controller = w;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case WaitDialogController.SHOW_MESSAGE_CODE:
			if (controller.progressDialog != null) {

				controller.progressDialog.show();
			}
			break;
		case WaitDialogController.HIDE_MESSAGE_CODE:
			if (controller.progressDialog != null) {
				controller.progressDialog.dismiss();
			}
			AppManager.getInstance().exitApp();
			break;
		}
	}
}
