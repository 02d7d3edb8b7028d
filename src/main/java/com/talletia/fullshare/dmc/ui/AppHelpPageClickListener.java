/*
 * Click handler that moves AppHelp's ViewPager to one page. Each instance keeps its own target
 * index.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

/**
 * Moves the helper's ViewPager to the page index fixed at construction.
 */
public class AppHelpPageClickListener implements View.OnClickListener {
    final AppHelp help;
    private int pageIndex = 0;

    public AppHelpPageClickListener(AppHelp appHelp, int index) {
        this.help = appHelp;
        pageIndex = index;

    }

    @Override
    public void onClick(View view) {
        help.viewPager.setCurrentItem(pageIndex);

    }

}
