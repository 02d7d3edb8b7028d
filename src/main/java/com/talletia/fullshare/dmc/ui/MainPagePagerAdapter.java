/*
 * Serves a fixed list of MainPage tab views to a ViewPager with no per-page setup. Each view is
 * added to the pager at index 0 when it is created and removed when it is destroyed. Each view
 * serves as its own key, so isViewFromObject compares identity.
 */
package com.talletia.fullshare.dmc.ui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class MainPagePagerAdapter  extends PagerAdapter{
	final MainPage page;
	public List<View> pages;
	
	public MainPagePagerAdapter(MainPage _page, List<View> list){
		page=_page;
		pages = list;
	}
	
	@Override
	public int getCount() {
		return pages.size();
	}
	
	@Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
	
	@Override
	public Object instantiateItem(View container, int position) {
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
		// Returning null means no adapter state is kept across restores.
		return null;
	}

}
