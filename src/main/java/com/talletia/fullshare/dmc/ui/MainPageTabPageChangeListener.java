package com.talletia.fullshare.dmc.ui;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.talletia.fullshare.common.config.AppConfig;

public class MainPageTabPageChangeListener implements ViewPager.OnPageChangeListener{

	final MainPage page;
	
	public MainPageTabPageChangeListener(MainPage mp){
		page = mp;
	}
	
	@Override
	public void onPageSelected(int position) {
		// Each tab is one third of screenWidth wide (integer division). For example, 720 gives
		// 240, so moving from tab 0 to 2 slides from offset to offset+480.
		float offset = (position - 1) *AppConfig.scaleFactor;
		int tabWidth = AppConfig.screenWidth/3;
		Animation animation = new TranslateAnimation(tabWidth*page.currentTab + offset, 
				offset + tabWidth*position, 0, 0);
		// Updated only after the start x has been computed from the old tab.
		page.currentTab = position;
        // Keeps the cursor at the end position after the animation.
        animation.setFillAfter(true);
        animation.setDuration(300);
        page.cursor.startAnimation(animation);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}
