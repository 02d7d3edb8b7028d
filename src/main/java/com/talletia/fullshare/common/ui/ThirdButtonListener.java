/*
 * Bridges a click on AlertDialog's third button slot to the stored View.OnClickListener, passing
 * null as the view.
 */
package com.talletia.fullshare.common.ui;

import android.content.DialogInterface;

/**
 * 对话框按钮响应事件监听类
 * 
 *
 */
class ThirdButtonListener implements DialogInterface.OnClickListener {
	final InfoDialog dialog;
	private final DialogButton button;

	ThirdButtonListener(InfoDialog dialog, DialogButton button) {
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		button.getListener().onClick(null);
	}
}
