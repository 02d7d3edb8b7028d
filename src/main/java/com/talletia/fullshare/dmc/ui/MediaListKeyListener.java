/*
 * Back-key hook for MediaList's list dialogs that drops the dialog and all three list adapters, so
 * the next dialog builds fresh ones.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MediaListKeyListener implements DialogInterface.OnKeyListener {
    final MediaList mediaList;

    MediaListKeyListener(MediaList mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.mediaList.listDialog != null) {
                this.mediaList.listDialog.dismiss();
                this.mediaList.listDialog = null;
            }
            // The adapters are cleared even when listDialog is already null.
            this.mediaList.firstListAdapter = null;
            this.mediaList.secondListAdapter = null;
            this.mediaList.serverListAdapter = null;
        }

        // Returning false leaves the key unconsumed, so the dialog still handles Back itself.
        return false;
    }
}
