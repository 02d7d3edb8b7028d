/*
 * Clear button for NewPlayList multi-select. It removes the marked items of the current playlist
 * type from DlnaManager and empties the static selection. It then refreshes the list and leaves
 * multi-select.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

import com.talletia.fullshare.dmc.logic.DlnaManager;

class NewPlayListClearClickListener implements View.OnClickListener {
    final NewPlayList newPlayList;

    NewPlayListClearClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    public void onClick(View view) {
        //清除已选中的条目
        DlnaManager.getInstance().clearMarked(this.newPlayList.playListAdapter.getPlayListType());
        //点击清除按钮后，清空选中的item
        NewPlayList.selectedItems.clear();
        //刷新列表
        this.newPlayList.playListAdapter.notifyDataSetChanged();
        //列表为空时显示无内容视图
        if (DlnaManager.getInstance().getGroupItemCount(this.newPlayList.playListAdapter.getPlayListType()) == 0) {
            // This listener only ever shows the empty view. When items remain, its visibility is
            // left as it was.
            this.newPlayList.noContentView.setVisibility(View.VISIBLE);
        }
        //退出多选状态
        this.newPlayList.exitMultiSelect();
        //更新菜单可见性
        this.newPlayList.updateMenuVisibility();
    }
}
