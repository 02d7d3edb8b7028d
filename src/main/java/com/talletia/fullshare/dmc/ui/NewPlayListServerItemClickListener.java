package com.talletia.fullshare.dmc.ui;

import android.view.View;
import android.widget.AdapterView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmc.logic.DlnaManager;

class NewPlayListServerItemClickListener implements AdapterView.OnItemClickListener {
    final NewPlayList newPlayList;

    NewPlayListServerItemClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceInfo server = DlnaManager.getInstance().getServer(position);
        // serverUdn is stored before the null check, so a server without a udn leaves it null and
        // shows the choose-other toast.
        this.newPlayList.serverUdn = server.udn;
        if (this.newPlayList.serverUdn == null) {
            (new MessageToast(this.newPlayList, R.string.choose_other)).show();
        } else if (!this.newPlayList.serverUdn.equals(AppConfig.selectedServerUdn)) {
            // Choosing the server already held in selectedServerUdn does nothing and leaves the dialog
            // open. Any other server shows the upload confirmation first and then releases the
            // list dialog.
            this.newPlayList.showUploadConfirm();
            if (this.newPlayList.listDialog != null) {
                this.newPlayList.listDialog.dismiss();
                this.newPlayList.listDialog = null;
                this.newPlayList.serverAdapter = null;
            }
        }
    }
}
