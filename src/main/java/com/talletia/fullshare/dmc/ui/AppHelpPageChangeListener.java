/*
 * Keeps the four page indicators of an AppHelp pager in step with the selected page. Each accepted
 * selection resets every indicator image to bg_point_01 and clears every label, then marks only
 * the one for the new page. It then stores the page in AppHelp.currentPage, which the next call
 * compares against.
 */
package com.talletia.fullshare.dmc.ui;

import android.support.v4.view.ViewPager;

import com.talletia.fullshare.R;

public class AppHelpPageChangeListener implements ViewPager.OnPageChangeListener {
    final AppHelp appHelp;

    public AppHelpPageChangeListener(AppHelp appHelp) {
        this.appHelp = appHelp;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside 0..pageCount-1 and a reselect of currentPage are ignored, so nothing
        // is redrawn. For example, with pageCount 4 and currentPage 1, selecting 1 does nothing,
        // while selecting 2 repaints.
        if (position >= 0 && position <= this.appHelp.pageCount - 1 && this.appHelp.currentPage != position) {
            this.appHelp.image1.setImageResource(R.drawable.bg_point_01);
            this.appHelp.image2.setImageResource(R.drawable.bg_point_01);
            this.appHelp.image3.setImageResource(R.drawable.bg_point_01);
            this.appHelp.image4.setImageResource(R.drawable.bg_point_01);
            this.appHelp.text1.setText((CharSequence) null);
            this.appHelp.text2.setText((CharSequence) null);
            this.appHelp.text3.setText((CharSequence) null);
            this.appHelp.text4.setText((CharSequence) null);
            // Only positions 0 to 3 have an indicator. A higher position that is still in range
            // leaves every dot reset and every label empty, but still updates currentPage.
            switch (position) {
                case 0:
                    this.appHelp.image1.setImageResource(R.drawable.bg_point_02);
                    this.appHelp.text1.setText("1");
                    break;
                case 1:
                    this.appHelp.image2.setImageResource(R.drawable.bg_point_02);
                    this.appHelp.text2.setText("2");
                    break;
                case 2:
                    this.appHelp.image3.setImageResource(R.drawable.bg_point_02);
                    this.appHelp.text3.setText("3");
                    break;
                case 3:
                    this.appHelp.image4.setImageResource(R.drawable.bg_point_02);
                    this.appHelp.text4.setText("4");
            }

            this.appHelp.currentPage = position;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
