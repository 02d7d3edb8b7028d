/*
 * Opens NewPlayList's menu on a click, passing the clicked view to showMenu.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

class NewPlayListMenuClickListener implements View.OnClickListener {
    final NewPlayList newPlayList;

    NewPlayListMenuClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onClick(View view) {
        this.newPlayList.showMenu(view);
    }
}
