/*
 * Handles a tap on a row of the browse list owned by MediaList, looking the row up in DlnaManager
 * by its position. A container row starts a new browse of that container through TaskManager. In
 * action mode, any other row is added to or removed from the static MediaList.selectedItems map.
 * Outside action mode, the row becomes the current item and is either played or a renderer is
 * asked for. All state lives on the MediaList instance and its static fields, which this listener
 * updates in place.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;
import android.widget.AdapterView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.ObjectInfo;
import com.talletia.fullshare.dmc.logic.BrowseTask;
import com.talletia.fullshare.dmc.logic.TaskManager;
import com.talletia.fullshare.dmc.logic.DlnaManager;

class MediaItemClickListener implements AdapterView.OnItemClickListener {
    final MediaList mediaList;

    MediaItemClickListener(MediaList mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int originPosition, long id) {
        // pendingAction is cleared on every tap, whichever branch runs below.
        mediaList.pendingAction = false;
        ObjectInfo info = DlnaManager.getInstance().getItemAt(originPosition);
        // kind 1 is a container: browse into it
        if (info.kind == 1) {
            // The container check comes before the action-mode check, so tapping a container
            // browses into it even while items are selected. The keyword is cleared before the
            // task is built, so the new browse runs without a search word.
            mediaList.keyword = null;
            mediaList.isLoading = true;
            mediaList.serverObjId = info.objectId;
            mediaList.serverName = info.name;
            mediaList.loadTask = new BrowseTask(mediaList.handler, mediaList.serverUdn, info.objectId,
                    mediaList.serverName, 0, 30, mediaList.keyword);
            TaskManager.getInstance().submit(mediaList.loadTask);
        } else if (MediaList.inActionMode) {
            mediaList.resetSelectAllState();
            // Removing the last selected key ends action mode. Adding a key that brings the map
            // size up to getItemCount marks select-all state as 1; for example, picking the third
            // of three items does this.
            if (MediaList.selectedItems.containsKey(originPosition)) {
                MediaList.selectedItems.remove(originPosition);
                if (MediaList.selectedItems.isEmpty()) {
                    mediaList.exitActionMode();
                }
            } else {
                MediaList.selectedItems.put(originPosition, id);
                if (MediaList.selectedItems.size() == mediaList.getItemCount()) {
                    MediaList.selectAllState = 1;
                }
            }
            // Both branches end by redrawing the title, rows, buttons and select-all icon so they
            // match the new map.
            mediaList.updateActionModeTitle();
            mediaList.refreshAdapters();
            mediaList.updateActionModeButtons();
            mediaList.updateSelectAllIcon();
        } else {
            mediaList.currentItemIndex = originPosition;
            mediaList.isLoading = false;
            // Plays directly only when currentRendererUdn is not "fullshare" and names a known renderer;
            // otherwise a renderer list is shown to choose from.
            if (!"fullshare".equals(AppConfig.currentRendererUdn)
                    && DlnaManager.getInstance().hasRenderer(AppConfig.currentRendererUdn)) {
                mediaList.playCurrentItem();
            } else {
                mediaList.showListDialog(0, mediaList.getString(R.string.render_title));
            }
        }
    }
}
