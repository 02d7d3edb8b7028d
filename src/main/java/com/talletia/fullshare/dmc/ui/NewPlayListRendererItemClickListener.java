package com.talletia.fullshare.dmc.ui;

import android.view.View;
import android.widget.AdapterView;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.dmc.logic.DlnaManager;

class NewPlayListRendererItemClickListener implements AdapterView.OnItemClickListener {
    final NewPlayList newPlayList;

    NewPlayListRendererItemClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen renderer becomes the target before openItem runs. The dialog and renderAdapter
        // are released first, so the next dialog rebuilds the adapter.
        AppConfig.currentRendererUdn = DlnaManager.getInstance().getRenderer(position).udn;
        if (this.newPlayList.listDialog != null) {
            this.newPlayList.listDialog.dismiss();
            this.newPlayList.listDialog = null;
            this.newPlayList.renderAdapter = null;
        }

        // The item opens even when no dialog is held.
        this.newPlayList.openItem();
    }
}
