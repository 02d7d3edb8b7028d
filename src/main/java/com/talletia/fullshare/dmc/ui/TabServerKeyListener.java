/*
 * Key hook for a TabServer dialog that never consumes a key. Returning false lets the dialog
 * handle every key itself, Back included.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class TabServerKeyListener implements DialogInterface.OnKeyListener {
    final TabServer tabServer;

    TabServerKeyListener(TabServer tabServer) {
        this.tabServer = tabServer;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
