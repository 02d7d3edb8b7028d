package com.talletia.fullshare.dmc.ui;

import android.view.View;
import android.widget.AdapterView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.dmc.logic.DlnaManager;

/**
 * In multi-select mode a click toggles the item in the static selectedItems map, keyed by
 * position. Otherwise the item plays on the current renderer. A currentRendererUdn of "fullshare", or a udn
 * DlnaManager no longer has, shows the renderer prompt instead.
 */
class NewPlayListItemClickListener implements AdapterView.OnItemClickListener {
    final NewPlayList newPlayList;

    NewPlayListItemClickListener(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    //响应播放列表中item条目的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //记录点击的item的position
        this.newPlayList.selectedPosition = position;
        //判断是否是多选模式，如果是则可以操作播放列表中的内容，否则请求进行播放
        if (this.newPlayList.multiSelectMode) {
            //当item已被选中时
            if (NewPlayList.selectedItems.containsKey(position)) {
                //移除一个item
                NewPlayList.selectedItems.remove(Integer.valueOf(position));

                //如果全部的item移除，退出多选状态
                if (NewPlayList.selectedItems.isEmpty()) {
                    // exitMultiSelect runs before selectState is set, so 2 is written even after
                    // leaving the mode.
                    this.newPlayList.exitMultiSelect();
                }
                // Any removal sets selectState to 2. An addition sets it to 1 only when the
                // selection reaches the group count, e.g. 5 of 5. Below that count it stays
                // unchanged.
                NewPlayList.selectState = 2;
            } else {
                //当列表中的item没有被选定时
                NewPlayList.selectedItems.put(Integer.valueOf(position), Long.valueOf(id));
                //判断item的选择与列表总数目相同时，将选择状态设置为1
                if (NewPlayList.selectedItems.size() == DlnaManager.getInstance().getGroupItemCount(this.newPlayList.playListAdapter.getPlayListType())) {
                    NewPlayList.selectState = 1;
                }
            }
            //更新列表信息
            this.newPlayList.playListAdapter.notifyDataSetChanged();
            //更新底部按钮
            this.newPlayList.updateBottomButtons();
            //更新标题左上方所选文件列表信息
            this.newPlayList.updateTitle();
        } else if ("fullshare".equals(AppConfig.currentRendererUdn) || !DlnaManager.getInstance().hasRenderer(AppConfig.currentRendererUdn)) {
            //没有可用的渲染器时提示选择
            this.newPlayList.showRendererDialog(this.newPlayList.getString(R.string.render_title));
        } else {
            //在选定的渲染器上播放
            this.newPlayList.openItem();
            //更新列表
            this.newPlayList.playListAdapter.notifyDataSetChanged();
        }
    }
}
