/*
 * A background thread that drives the exit sequence by posting messages to a DialogHandler while
 * it releases the app's resources.
 */
package com.talletia.fullshare.dms.ui;

import android.os.Handler;

import com.talletia.fullshare.common.ui.AppManager;

class DialogTimeoutThread extends Thread {
	final WaitDialogController controller;
	private final Handler handler;

	DialogTimeoutThread(WaitDialogController dialogController, Handler h) {
		this.controller = dialogController;
		this.handler = h;
	}

	public void run() {
		// 10 shows the progress dialog, 11 hides it and exits
		this.handler.sendMessage(this.handler
				.obtainMessage(WaitDialogController.SHOW_MESSAGE_CODE));

		// Queued before releaseResources, so the hide-and-exit step still runs 30 seconds later
		// even if that call has not returned.
		this.handler.sendMessageDelayed(
				this.handler.obtainMessage(WaitDialogController.HIDE_MESSAGE_CODE),
				30 * 1000l);
		AppManager.getInstance().releaseResources();
		this.handler.sendMessage(this.handler
				.obtainMessage(WaitDialogController.HIDE_MESSAGE_CODE));
	}
}
