/*
 * Handles a tap in MediaList's renderer choice dialog. It records the chosen renderer as the
 * current one, closes the dialog and drops the dialog's adapter, and then starts playing the
 * current item.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;
import android.widget.AdapterView;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.dmc.logic.DlnaManager;

class MediaListRendererItemClickListener implements AdapterView.OnItemClickListener {
    final MediaList mediaList;

    MediaListRendererItemClickListener(MediaList mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked renderer's udn becomes the current target before playback starts. position
        // indexes DlnaManager's renderer list, so the dialog must list renderers in the same
        // order.
        AppConfig.currentRendererUdn = DlnaManager.getInstance().getRenderer(position).udn;
        // After the dismiss, both references are cleared, so a later tap finds listDialog null and
        // skips this block.
        if (this.mediaList.listDialog != null) {
            this.mediaList.listDialog.dismiss();
            this.mediaList.listDialog = null;
            this.mediaList.secondListAdapter = null;
        }
        // Playback starts even when no dialog is held.
        this.mediaList.playCurrentItem();
    }
}
