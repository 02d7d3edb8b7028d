package com.talletia.fullshare.dmc.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back releases the dialog and renderAdapter. Returning false lets the dialog still process the
 * key.
 */
class TabPlayListKeyListener implements DialogInterface.OnKeyListener {
    final TabPlayList tabPlayList;

    TabPlayListKeyListener(TabPlayList tabPlayList) {
        this.tabPlayList = tabPlayList;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && this.tabPlayList.dialog != null) {
            this.tabPlayList.dialog.dismiss();
            this.tabPlayList.dialog = null;
            this.tabPlayList.renderAdapter = null;
        }

        return false;
    }
}
