package com.talletia.fullshare.dmc.ui;

import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.ui.MessageToast;

class NewPlayListDownloadDialogClickListener implements View.OnClickListener {
    final NewPlayList newPlayList;

    NewPlayListDownloadDialogClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onClick(View view) {
        if (this.newPlayList.confirmDialog != null) {
            // Without sdCardAvailable the dialog only closes, with the not-download toast.
            if (!AppConfig.sdCardAvailable) {
                (new MessageToast(this.newPlayList, R.string.not_download)).show();
                this.newPlayList.confirmDialog.dismiss();
                this.newPlayList.confirmDialog = null;
            } else {
                this.newPlayList.confirmDialog.dismiss();
                this.newPlayList.confirmDialog = null;
                // With dmsServerState 273 and a non-empty dmsServerUdn, the selection is uploaded with
                // dmsServerUdn as serverUdn. In every other case it is downloaded.
                if (AppConfig.dmsServerState == 273 && !"".equals(AppConfig.dmsServerUdn)) {
                    this.newPlayList.serverUdn = AppConfig.dmsServerUdn;
                    this.newPlayList.uploadSelected();
                } else {
                    this.newPlayList.downloadSelected();
                }
            }
        }

    }
}
