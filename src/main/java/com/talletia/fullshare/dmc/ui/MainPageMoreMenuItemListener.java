/*
 * Acts on the choice made in MainPage's more-menu popup by index: 0 opens Help, 1 opens
 * SettingsActivity and 2 shows AppManager's wait dialog. Any other index does nothing.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.Intent;

import com.talletia.fullshare.common.ui.AppManager;
import com.talletia.fullshare.common.ui.PopupMenuListener;
import com.talletia.fullshare.dms.ui.SettingsActivity;

class MainPageMoreMenuItemListener implements PopupMenuListener {

	final MainPageMoreMenuListener owner;

	MainPageMoreMenuItemListener(MainPageMoreMenuListener mmml) {
		owner = mmml;
	}

	@Override
	public void onItemSelected(int position) {
		// Both activities are started from owner.page, which is the MainPage the popup belongs to.
		switch (position) {
		case 0:// 帮助
		{
			Intent intent = new Intent();
			intent.setClass(owner.page, Help.class);
			owner.page.startActivity(intent);
		}
			break;
		case 1:// 设置
		{
			Intent intent = new Intent();
			intent.setClass(owner.page, SettingsActivity.class);
			owner.page.startActivity(intent);
		}
			break;
		case 2:// 退出
			AppManager.getInstance().showWaitDialog();
			break;
		}
	}
}
