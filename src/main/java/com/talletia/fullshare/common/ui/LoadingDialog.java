/*
 * Wraps a CancelableProgressDialog so callers can show and hide a loading message without handling
 * its failures. isCanCancel decides whether BACK reaches the dialog. show and dismiss check
 * isShowing first, so repeated calls do nothing, and any Exception or Error thrown by the window
 * is swallowed.
 */
package com.talletia.fullshare.common.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
    private ProgressDialog dialog;

    public LoadingDialog(Context context, String title, String message, boolean isCanCancel) {
        dialog = new CancelableProgressDialog(this, context, isCanCancel);
        // A null title leaves the dialog untitled, while message is passed on as given.
        if (title != null) {
            dialog.setTitle(title);
        }

        dialog.setMessage(message);
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            try {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception e) {
            } catch (Error er) {
            }
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            try {
                dialog.dismiss();
            } catch (Exception e) {
            } catch (Error er) {
            }
    }
}
