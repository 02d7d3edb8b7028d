/*
 * Bridges a click on a SearchDialog's first alert button to the listener held by its DialogButton.
 * The dialog interface and button index are not consulted.
 */
package com.talletia.fullshare.common.ui;

import android.content.DialogInterface;

/**
 * Routes the first alert button to the caller's View.OnClickListener, which receives a null view.
 */
class SearchFirstButtonListener implements DialogInterface.OnClickListener {
	final SearchDialog dialog;
    private final DialogButton button;

    SearchFirstButtonListener(SearchDialog searchdialog, DialogButton dialogbutton) {
        this.dialog = searchdialog;
        button = dialogbutton;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // getListener is called without a null check, so the DialogButton must carry a listener.
        button.getListener().onClick(null);
    }
}
