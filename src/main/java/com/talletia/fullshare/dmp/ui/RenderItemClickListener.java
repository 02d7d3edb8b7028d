/*
 * Handles a pick in MusicActivity's renderer dialog. The dialog is always closed. If the chosen
 * renderer differs from AppConfig.currentRendererUdn, the current song is handed to
 * MediaControlActivity for that renderer. Choosing the renderer already in use only closes the
 * dialog.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RendererInfo;

class RenderItemClickListener implements AdapterView.OnItemClickListener {
    final MusicActivity activity;
    
    RenderItemClickListener(MusicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The click position is used directly as an index into DlnaManager's renderers, so it
        // relies on the dialog rows following that same order.
        RendererInfo item = DlnaManager.getInstance().getRenderer(position);
        if (activity.renderDialog != null) {
            activity.renderDialog.dismiss();
            activity.renderDialog = null;
            activity.renderAdapter = null;
        }
        
        // TextUtils.equals also treats two nulls as equal. For example, with current udn A, a tap
        // on A only closes the dialog, while a tap on B shows loading, switches AppConfig to B and
        // opens the control screen.
        if (!TextUtils.equals(AppConfig.currentRendererUdn, item.udn)) {
            activity.showLoading();
            // Services are notified and history cleared before currentRendererUdn is changed.
            activity.playerManager.notifyServices();
            activity.playerManager.clearHistory();
            AppConfig.currentRendererUdn = item.udn;
            // The current item's name, server udn, position, path and objId go to
            // MediaControlActivity with type 1 and rUdn set to the new currentRendererUdn. This activity then
            // finishes.
            Intent intent = new Intent();
            intent.putExtra("name", activity.songName);
            intent.putExtra("sUdn", activity.udn);
            intent.putExtra("position", activity.position);
            intent.putExtra("path", activity.filePath);
            intent.putExtra("objId", activity.objectId);
            intent.putExtra("type", 1);
            intent.putExtra("rUdn", AppConfig.currentRendererUdn);
            intent.setClass(activity, MediaControlActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
