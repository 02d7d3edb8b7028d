/*
 * Forwards a click to the play list it was built with, which shows the download confirmation; the
 * click itself starts no download.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

/**
 * Asks to confirm the download of the selected play-list items on click.
 */
class NewPlayListDownloadClickListener implements View.OnClickListener {
    final NewPlayList newPlayList;

    NewPlayListDownloadClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onClick(View view) {
        this.newPlayList.showDownloadConfirm();
    }
}
