/*
 * Feeds a fixed list of help page views to a ViewPager and, as each page is created, wires its
 * navigation buttons to AppHelpPageClickListener with a neighbouring page index. Views are added
 * to and removed from the pager container directly, and each view is its own key, so
 * isViewFromObject compares identity. The buttons go into AppHelp's shared button1 and button2
 * fields, which hold whichever page was instantiated last.
 */
package com.talletia.fullshare.dmc.ui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.talletia.fullshare.R;

import java.util.List;

public class AppHelpPagerAdapter extends PagerAdapter{
	final AppHelp help;
	public List<View> pages;
	
	/**
	 * The list is kept by reference, and getCount follows its current size.
	 */
	public AppHelpPagerAdapter(AppHelp _help, List<View> list){
		help=_help;
		pages = list;
	}
	
	@Override
	public int getCount() {//返回页面个数
		return pages.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		 return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Pages 0 to 3 get a forward button (position+1), a back button (position-1), or both; for
		// example page 1 gets targets 2 and 0. Any other position gets no listeners.
		switch(position){
			case 0:
				help.button1 = (Button)pages.get(position).findViewById(R.id.btn_page1);
				help.button1.setOnClickListener(new AppHelpPageClickListener(help,position+1));
				break;
			case 1:
				help.button1 = (Button)pages.get(position).findViewById(R.id.btn_two1);
				help.button1.setOnClickListener(new AppHelpPageClickListener(help,position+1));
				help.button2 = (Button)pages.get(position).findViewById(R.id.btn_two2);
				help.button2.setOnClickListener(new AppHelpPageClickListener(help,position-1));
				break;
			case 2:
				help.button1 = (Button)pages.get(position).findViewById(R.id.btn_three1);
				help.button1.setOnClickListener(new AppHelpPageClickListener(help,position+1));
				help.button2 = (Button)pages.get(position).findViewById(R.id.btn_three2);
				help.button2.setOnClickListener(new AppHelpPageClickListener(help,position-1));
				break;
			case 3:
				help.button1 = (Button)pages.get(position).findViewById(R.id.btn_four2);
				help.button1.setOnClickListener(new AppHelpPageClickListener(help,position-1));
				break;
		}
		((ViewPager)container).addView(pages.get(position), 0);
		return pages.get(position);
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(pages.get(position));
	}

	@Override
	public void startUpdate(View container) {
		
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		// Returning null keeps no adapter state, so restoreState has nothing to apply.
		return null;
	}
	
}
