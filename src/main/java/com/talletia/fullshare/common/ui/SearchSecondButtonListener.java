/*
 * Bridges a click on a SearchDialog's second alert button to its DialogButton's listener, ignoring
 * which dialog fired and the index it passes.
 */
package com.talletia.fullshare.common.ui;

import android.content.DialogInterface;

/**
 * Routes the second alert button to the caller's View.OnClickListener, which receives a null view.
 */
class SearchSecondButtonListener implements DialogInterface.OnClickListener {
	final SearchDialog dialog;
    private final DialogButton button;

    SearchSecondButtonListener(SearchDialog searchdialog, DialogButton dialogbutton) {
        this.dialog = searchdialog;
        button = dialogbutton;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // The DialogButton must hold a non-null listener, because it is called without a check.
        button.getListener().onClick(null);
    }
}
