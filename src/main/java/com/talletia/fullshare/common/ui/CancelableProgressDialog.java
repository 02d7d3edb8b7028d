/*
 * A progress dialog that swallows key-down events while it is shown. Only HOME, and BACK when
 * cancelOnBack is true, pass on to ProgressDialog's own handling. LoadingDialog creates it and
 * holds it as its dialog.
 */
package com.talletia.fullshare.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

class CancelableProgressDialog extends ProgressDialog
{
    final LoadingDialog owner;

    private final boolean cancelOnBack;

    CancelableProgressDialog(LoadingDialog loadingdialog, Context context, boolean cancelOnBack)
    {
        super(context);
        owner = loadingdialog;
        this.cancelOnBack = cancelOnBack;
    }

    /**
     * Key-up events always pass through, and only the down event is checked. For example, a
     * VOLUME_UP down returns true and is consumed, and a BACK down with cancelOnBack false is
     * consumed too.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        // Key-down events are swallowed, except HOME and (when cancelable) BACK
        if (keyevent.getAction() == KeyEvent.ACTION_DOWN && (keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK ? !cancelOnBack : keyevent.getKeyCode() != KeyEvent.KEYCODE_HOME))
            return true;
        else
            return super.dispatchKeyEvent(keyevent);
    }
}
