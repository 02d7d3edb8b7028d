/*
 * Button that opens NewPlayList's server chooser dialog, titled from the select_a_server string
 * resource.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

import com.talletia.fullshare.R;

class NewPlayListSelectServerClickListener implements View.OnClickListener {
    final NewPlayList newPlayList;

    NewPlayListSelectServerClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onClick(View view) {
        this.newPlayList.showServerDialog(this.newPlayList.getString(R.string.select_a_server));
    }
}
