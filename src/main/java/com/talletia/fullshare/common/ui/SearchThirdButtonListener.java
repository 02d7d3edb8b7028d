/*
 * Bridges a click on a SearchDialog's third alert button to its DialogButton's listener. The
 * DialogInterface and index passed in are ignored.
 */
package com.talletia.fullshare.common.ui;

import android.content.DialogInterface;

/**
 * Routes the third alert button to the caller's View.OnClickListener, which receives a null view.
 */
class SearchThirdButtonListener
        implements DialogInterface.OnClickListener {
	final SearchDialog dialog;
    private final DialogButton button;

    SearchThirdButtonListener(SearchDialog searchdialog, DialogButton dialogbutton) {
        this.dialog = searchdialog;
        button = dialogbutton;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // getListener's result is used directly, so a DialogButton without a listener fails here.
        button.getListener().onClick(null);
    }
}
