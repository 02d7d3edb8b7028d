/*
 * Confirm button of NewPlayList's confirmation dialog. It closes the dialog and starts uploading
 * the selection.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

class NewPlayListDialogConfirmClickListener implements View.OnClickListener {
    final NewPlayList newPlayList;

    NewPlayListDialogConfirmClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onClick(View view) {
        // After the first click confirmDialog is null, so a repeat click starts no second upload.
        if (this.newPlayList.confirmDialog != null) {
            this.newPlayList.confirmDialog.dismiss();
            this.newPlayList.confirmDialog = null;
            this.newPlayList.uploadSelected();
        }

    }
}
