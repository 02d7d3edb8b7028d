/*
 * Relays handler messages to NewPlayList. It keeps DlnaManager's server and renderer lists in step
 * with added and removed devices, then redraws the list. setup registers the ids with BaseHandler.
 * handleMessage branches on msg.what and then passes the message on to BaseHandler.
 */
package com.talletia.fullshare.dmc.ui;

import android.os.Message;

import com.talletia.fullshare.handler.BaseHandler;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RendererInfo;

/**
 * Applies device and list events to NewPlayList. msg.obj holds a DeviceInfo for 328 and 329, and
 * a RendererInfo for 353 and 354.
 */
class NewPlayListHandler extends BaseHandler {
    final NewPlayList newPlayList;

    NewPlayListHandler(NewPlayList newPlayList) {
        this.newPlayList = newPlayList;
    }

    @Override
    protected void setup() {
        this.addMessageId(258);
        this.addMessageId(328);
        this.addMessageId(329);
        this.addMessageId(353);
        this.addMessageId(354);
    }

    //收到消息，处理任务
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 258://更新列表
                this.newPlayList.refreshAdapters();
                break;
            case 328:
                //添加服务器设备
                DlnaManager.getInstance().addServerItem((DeviceInfo) msg.obj);
                //更新新的列表
                this.newPlayList.refreshAdapters();
                break;
            case 329:
                //多选状态下列表条目数发生变化时，退出多选状态
                if (this.newPlayList.multiSelectMode && this.newPlayList.playListAdapter.getCount() != this.newPlayList.itemCount) {
                    this.newPlayList.exitMultiSelect();
                }
                //清除服务器信息
                DlnaManager.getInstance().removeServerItem((DeviceInfo) msg.obj);
                //进行新的列表更新
                this.newPlayList.refreshAdapters();
                //更新菜单可见性
                this.newPlayList.updateMenuVisibility();
                break;
            case 353:
                // For renderer ids, DlnaManager is updated before refreshAdapters runs, so the
                // refresh sees the changed device list.
                DlnaManager.getInstance().addRenderItem((RendererInfo) msg.obj);
                this.newPlayList.refreshAdapters();
                break;
            case 354:
                DlnaManager.getInstance().removeRenderItem((RendererInfo) msg.obj);
                this.newPlayList.refreshAdapters();
                break;
            // 4099 refreshes first and then scrolls, so scrollToSelection acts on the refreshed
            // rows.
            case 4099:
                this.newPlayList.refreshAdapters();
                this.newPlayList.scrollToSelection();
        }

        // BaseHandler.handleMessage runs after every branch, including ids with no case here.
        super.handleMessage(msg);
    }
}
