/*
 * Close button for NewPlayList. A click finishes the activity.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

class NewPlayListCloseClickListener implements View.OnClickListener {
    final NewPlayList newPlayList;

    NewPlayListCloseClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onClick(View view) {
        this.newPlayList.finish();
    }
}
