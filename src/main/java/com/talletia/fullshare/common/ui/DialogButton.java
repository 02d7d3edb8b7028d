/*
 * Holds one dialog button's label and click action, as stored by InfoDialog.addButton and read
 * back when the dialog builds its buttons.
 */
package com.talletia.fullshare.common.ui;

import android.view.View;

/**
 * 对话框按钮辅助类，保存文字和响应动作
 * 
 *
 */
public class DialogButton {
	String text;
	View.OnClickListener listener;

	public DialogButton(String text, View.OnClickListener listener) {
		this.text = text;
		this.listener = listener;
	}

	/**
	 * 获取按钮的显示文字
	 * @return 按钮的显示文字
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * 获取按钮的响应动作
	 * @return 按钮的响应动作
	 */
	public View.OnClickListener getListener() {
		return this.listener;
	}
}
