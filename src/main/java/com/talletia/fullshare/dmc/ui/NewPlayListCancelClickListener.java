/*
 * Cancel-button handler for NewPlayList. It holds the owning screen and ignores the view that was
 * clicked.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

/**
 * Leaves multi-select mode and nothing else. No data is reloaded.
 */
class NewPlayListCancelClickListener implements View.OnClickListener {
    final NewPlayList newPlayList;

    NewPlayListCancelClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onClick(View view) {
        this.newPlayList.exitMultiSelect();
    }
}
