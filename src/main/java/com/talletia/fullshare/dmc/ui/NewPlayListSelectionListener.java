/*
 * Popup menu callback for NewPlayList that switches on multi-select.
 */
package com.talletia.fullshare.dmc.ui;

import com.talletia.fullshare.common.ui.PopupMenuListener;
import com.talletia.fullshare.dmc.logic.DlnaManager;

class NewPlayListSelectionListener implements PopupMenuListener {
    final NewPlayList newPlayList;

    NewPlayListSelectionListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    /**
     * The chosen menu index is ignored, so every entry acts the same. An empty list of the current
     * playlist type leaves the page unchanged, since there is nothing to select.
     */
    @Override
    public void onItemSelected(int index) {
        //列表不为空时才进入多选状态
        if (DlnaManager.getInstance().getGroupItemCount(this.newPlayList.playListAdapter.getPlayListType()) != 0) {
            //进入多选状态
            this.newPlayList.enterMultiSelect();
            //更新标题左上方所选文件列表信息
            this.newPlayList.updateTitle();
            //更新下方的其他按钮信息，确定是否在多选状态下可见
            this.newPlayList.updateBottomButtons();
        }

    }
}
