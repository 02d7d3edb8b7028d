package com.talletia.fullshare.common.mediainfo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.talletia.fullshare.dmc.logic.DlnaManager;

class DeviceHandler extends Handler
{
    final DeviceInfo owner;

    /**
     * DeviceHandler构造方法
     * @param owner DeviceInfo对象
     */
    DeviceHandler(DeviceInfo owner)
    {
        super();
        this.owner = owner;
    }

    /**
     * 处理消息
     * @param msg 消息
     */
    @Override
    public void handleMessage(Message msg)
    {
        // Reset on any reply so loadIcon can retry after a failure; only 257 stores a bitmap.
        this.owner.loadingIcon = false;
        // 257: icon loaded, msg.obj carries the bitmap
        if (msg.what == 257)
        {
            this.owner.icon = ((Bitmap)msg.obj);

            //broadcast change
            DlnaManager.getInstance().sendEvent(258,0,0,null);
        }
        super.handleMessage(msg);
    }
}
