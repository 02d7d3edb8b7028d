/*
 * Handles a tap on an entry of the renderer list. The list dialog is always closed, and a tap on
 * the renderer already in use ends there. Otherwise local playback is stopped and its history
 * cleared, the new udn is stored in both AppConfig and the activity, and then playback moves to
 * the chosen target.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RendererInfo;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    DeviceItemClickListener(MediaControlActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The tapped position indexes DlnaManager's renderer list directly; the adapter is not
        // consulted.
        RendererInfo item = DlnaManager.getInstance()
            .getRenderer(position);

        if (activity.dmcDialog != null) {
            activity.dmcDialog.dismiss();
            activity.dmcDialog = null;
            activity.dmcAdapter = null;
        }
        // TextUtils.equals counts two nulls as equal, so choosing the local entry while already
        // local changes nothing.
        if (TextUtils.equals(AppConfig.currentRendererUdn, item.udn)) {
            return;
        }

        // stop play first
        activity.playerManager.notifyServices();
        activity.playerManager.clearHistory();

        AppConfig.currentRendererUdn = item.udn;
        activity.rUdn = item.udn;

        // A null udn reopens the matching type activity, carrying the current item, position and
        // a null rUdn. A non-null udn sends command 1 to the new target instead.
        if (AppConfig.currentRendererUdn == null) {
            Intent intent = new Intent();

            // If the server reports a different name, it replaces the stored one before being
            // passed on. A null stored name is kept as it is.
            ItemInfo serverItem = DlnaManager.getInstance().findItem(
                activity.playItem.serverUdn, activity.playItem.objectId);
            if (serverItem != null && activity.playItem.name != null
                    && !activity.playItem.name.equals(serverItem.name)) {
                activity.playItem.name = serverItem.name;
            }

            intent.putExtra("name", activity.playItem.name);
            intent.putExtra("sUdn", activity.playItem.serverUdn);
            intent.putExtra("position", activity.position);
            intent.putExtra("path", activity.playItem.path);
            intent.putExtra("objId", activity.playItem.objectId);
            intent.putExtra("rUdn", AppConfig.currentRendererUdn);

            Class<?> cls = null;
            // type 1 opens music, 2 video and 3 image. Any other value starts nothing, and this
            // activity stays open.
            switch (activity.type) {
                case 1:
                    cls = MusicActivity.class;
                    break;
                case 2:
                    cls = VideoActivity.class;
                    break;
                case 3:
                    cls = ImageActivity.class;
                    break;
                default:
                    break;
            }
            if (cls != null) {
                intent.setClass(activity, cls);
                activity.startActivity(intent);
                activity.finish();
                activity.playerManager.dispatchMessage(4098, 0, 0,
                    null);
            }
        } else {
            activity.sendCommand(1);
        }
    }

    private final MediaControlActivity activity;
}
