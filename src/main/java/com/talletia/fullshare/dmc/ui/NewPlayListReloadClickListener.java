package com.talletia.fullshare.dmc.ui;

import android.view.View;

/**
 * Reloads the play-list contents on click.
 */
class NewPlayListReloadClickListener implements View.OnClickListener {
    final NewPlayList newPlayList;

    NewPlayListReloadClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onClick(View view) {
        this.newPlayList.reload();
    }
}
