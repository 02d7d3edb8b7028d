/*
 * Handles a pick in MediaList's renderer dialog. The chosen renderer becomes the global playback
 * target, the dialog is closed, and the playlist is replaced and played there.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;
import android.widget.AdapterView;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.dmc.logic.DlnaManager;

class MediaListDeviceItemClickListener implements AdapterView.OnItemClickListener {
    final MediaList mediaList;

    MediaListDeviceItemClickListener(MediaList mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position indexes DlnaManager's renderer list directly, so the dialog rows must
        // follow that order.
        AppConfig.currentRendererUdn = DlnaManager.getInstance().getRenderer(position).udn;
        if (this.mediaList.listDialog != null) {
            this.mediaList.listDialog.dismiss();
            this.mediaList.listDialog = null;
            this.mediaList.secondListAdapter = null;
        }
        // This runs after currentRendererUdn is set, so it sees the new target.
        this.mediaList.playWithReplacePlaylist();
    }
}
