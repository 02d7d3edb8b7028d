/*
 * Routes clicks from the MediaList title bar and action-mode buttons to MediaList by view id. Each
 * known id maps to one MediaList call, and unknown ids are ignored.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

import com.talletia.fullshare.R;

class MediaListButtonClickListener implements View.OnClickListener {
    final MediaList mediaList;

    MediaListButtonClickListener(MediaList mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_mode_play:
                this.mediaList.playAll();
                break;
            case R.id.layout_menu:
                this.mediaList.showMultiSelectMenu(view);
                break;
            // The title back button depends on isLoading. While a load is running it cancels that
            // task and refreshes the adapters. Otherwise it calls reloadData.
            case R.id.title_layout_back:
                if (this.mediaList.isLoading) {
                    this.mediaList.cancelLoadTask();
                    this.mediaList.refreshAdapters();
                } else {
                    this.mediaList.reloadData();
                }
                break;
            case R.id.action_mode_upload:
                // Upload first asks for a target server, with the dialog titled from the
                // select_a_server string.
                this.mediaList.showServerDialog(this.mediaList.getString(R.string.select_a_server));
                break;
            case R.id.action_mode_download:
                this.mediaList.showDownloadDialog();
                break;
            case R.id.action_mode_add:
                this.mediaList.showOperationSuccess();
                break;
            case R.id.action_mode_cancel:
                this.mediaList.exitActionMode();
                break;
            case R.id.action_mode_all:
                this.mediaList.toggleSelectAll();
                break;
            default:
        }
    }
}
