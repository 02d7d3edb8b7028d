/*
 * Holds the play list it was built for and calls back into it on each click, refreshing the title
 * only after the selection state has changed.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

/**
 * Toggles select-all, then refreshes the title so the shown selection matches.
 */
class NewPlayListSelectAllClickListener implements View.OnClickListener {
    final NewPlayList newPlayList;

    NewPlayListSelectAllClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onClick(View view) {
        //切换全选状态
        this.newPlayList.toggleSelectAll();
        //更新标题左上方所选文件列表信息
        this.newPlayList.updateTitle();
    }
}
