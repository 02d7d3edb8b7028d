/*
 * Opens the more-menu popup for MainPage, filled from the more_menu_items string array, with item
 * choices handled by MainPageMoreMenuItemListener.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.PopupMenu;

class MainPageMoreMenuListener implements android.view.View.OnClickListener {

	final MainPage page;
	
	MainPageMoreMenuListener(MainPage mp){
		page = mp;
	}
	
	@Override
	public void onClick(View v) {
		PopupMenu menu = new PopupMenu(page, new MainPageMoreMenuItemListener(this));
		String[] res = page.getResources().getStringArray(R.array.more_menu_items);
		menu.addItems(res);
				
		// The popup's vertical position is the menu layout's bottom edge on screen minus 10
		// pixels; for example, top 50 and height 100 give 140.
		int height=page.menuLayout.getHeight();
		int[] location=new int[2];
		page.menuLayout.getLocationOnScreen(location);
		int top=location[1];
		int bottom=height+top;
		menu.show(page.menuLayout, bottom-10);
	}

}
