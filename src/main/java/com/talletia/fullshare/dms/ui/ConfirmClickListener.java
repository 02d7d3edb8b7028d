/*
 * Handles the name dialog's confirm button. A null, empty or whitespace-only entry shows a
 * cannot-be-empty toast and leaves the dialog open. Otherwise the untrimmed text goes into the
 * activity's name field, and the dialog is dismissed and cleared.
 */
package com.talletia.fullshare.dms.ui;

import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.MessageToast;

class ConfirmClickListener implements View.OnClickListener{
	
	final SettingsActivity activity;
	ConfirmClickListener(SettingsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		//保存服务器名称输入框中的值
		if (null != activity.nameDialog) {
			String nameStr = activity.nameDialog.getSearchText();
			
			if (null == nameStr || 0 == nameStr.trim().length()) {
				//服务器名称为空时，提示不能为空
				MessageToast toastMsg = new MessageToast(activity, R.string.cannot_empty);
                toastMsg.show();
			} else {
				activity.mediaServerNameText.setText(nameStr);
				
				// 退出对话框				
				activity.nameDialog.dismiss();
				activity.nameDialog = null;
			}
		}
	}
}
