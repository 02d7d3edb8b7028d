package com.talletia.fullshare.dmc.ui;

import android.view.View;

/**
 * Leaves multi-select mode and nothing else. No data is reloaded.
 */
class NewPlayListRefreshClickListener implements View.OnClickListener {
    final NewPlayList newPlayList;

    NewPlayListRefreshClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onClick(View view) {
        this.newPlayList.exitMultiSelect();
    }
}
