/*
 * Cancel button of NewPlayList's confirmation dialog. It closes the dialog and clears
 * confirmDialog without uploading anything.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

class NewPlayListDialogDismissClickListener implements View.OnClickListener {
    final NewPlayList newPlayList;

    NewPlayListDialogDismissClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onClick(View view) {
        // Skipped when the dialog was already released, for example by the confirm button.
        if (this.newPlayList.confirmDialog != null) {
            this.newPlayList.confirmDialog.dismiss();
            this.newPlayList.confirmDialog = null;
        }

    }
}
