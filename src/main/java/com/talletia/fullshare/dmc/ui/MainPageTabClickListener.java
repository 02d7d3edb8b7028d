/*
 * Tab click handler that moves MainPage's viewPager to the page index fixed at construction.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

public class MainPageTabClickListener implements android.view.View.OnClickListener{

	private int pageIndex = 0;
	final MainPage page;
	
	public MainPageTabClickListener(MainPage mp, int index) {
		page = mp;
		pageIndex = index;
	}

	@Override
	public void onClick(View view) {
		page.viewPager.setCurrentItem(pageIndex);
	}

}
