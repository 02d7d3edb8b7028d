/*
 * Drives the exit after a Wi-Fi loss. In dialog mode, show() first opens a notice with the message
 * and an OK button, and OK starts the timed exit; otherwise show() starts it at once. startTimeout
 * builds a fresh progress dialog, reuses one DialogHandler, and runs a DialogTimeoutThread. That
 * thread posts show and hide messages to the handler while resources are released.
 */
package com.talletia.fullshare.dms.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.ui.InfoDialog;
import com.talletia.fullshare.common.ui.LoadingDialog;

/**
 * Shows the Wi-Fi disconnected notice, then a progress dialog while the
 * application exits
 */

public class WaitDialogController {

	private String message = null;
	private boolean dialogMode;
	static final int SHOW_MESSAGE_CODE = 10;
	static final int HIDE_MESSAGE_CODE = 11;
	private Handler handler;
	InfoDialog dialog = null;
	LoadingDialog progressDialog;
	View.OnClickListener okListener = new DialogOkListener(this);
	DialogInterface.OnKeyListener keyListener = new DialogKeyListener(this);

	public WaitDialogController(boolean showDialogMode) {
		this.dialogMode = showDialogMode;
		this.message = AppConfig.currentActivity
				.getString(R.string.wifidisconnected);
	}

	void startTimeout() {
		Handler handler = getHandler(AppConfig.currentActivity);
		final Thread dialogTimeoutThread = new DialogTimeoutThread(this, handler);
		dialogTimeoutThread.start();
	}

	private void showDialog() {
		// Skipped while a notice is already up, so repeated show() calls do not stack dialogs.
		if (!isDialogShowing()) {
			try {

				this.dialog = new InfoDialog(AppConfig.currentActivity,
						AppConfig.currentActivity.getString(R.string.app_name),
						this.message);
				this.dialog.setCanceledOnTouchOutside(false);
				this.dialog.addButton(
						AppConfig.currentActivity.getString(R.string.btn_ok),
						okListener);
				dialog.setOnKeyListener(keyListener);

				this.dialog.show();
			} catch (Exception ex) {
			} catch (Error er) {
			}
		}
	}

	/**
	 * The progress dialog is replaced on every call, but the handler is created only once. As a
	 * plain Handler it binds to the calling thread's Looper, so the first call must come from a
	 * thread that has one.
	 */
	public Handler getHandler(Context context) {
		progressDialog = new LoadingDialog(context, null,
				context.getString(R.string.exit), false);

		if (handler == null) {
			handler = new DialogHandler(this);
		}

		return handler;
	}

	public void show() {
		if (this.dialogMode) {
			showDialog();
		} else {
			startTimeout();
		}
	}

	public void setMessage(String message) {
		if (message == null) {
			message = "";
		}
		this.message = message;
	}

	public boolean isDialogShowing() {

		return dialog != null ? dialog.isShowing() : false;
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception ex) {
			} catch (Error er) {
			}
			dialog = null;
		}
	}

}
