package com.talletia.fullshare.common.mediainfo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.talletia.fullshare.common.log.MediaTypeUtil;
import com.talletia.fullshare.dmc.logic.DlnaManager;

/**
 * Receives ConnectionTask results for one ItemInfo on the thread that created the handler.
 */
class ItemHandler extends Handler
{
    final ItemInfo owner;

    /**
     * ItemHandler构造方法
     * @param owner ItemInfo对象
     */
    ItemHandler(ItemInfo owner)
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
        // Cleared for every message, so any reply, including a failure, allows a new load.
        this.owner.loading = false;
        // 257: thumbnail loaded, msg.obj carries the bitmap
        if (msg.what == 257)
        {
            this.owner.thumbnail = ((Bitmap)msg.obj);

            //broadcast ui refresh
            DlnaManager.getInstance().sendEvent(258,0,0,null);

            DlnaManager.getInstance().refreshPlayListBitmap(owner,
                    MediaTypeUtil.getMediaType(owner.itemClass));

        }
        // 325: retry the load with the file url
        else if ((msg.what == 325) &&
                (this.owner.fileUrl != null))
        {
            // The retry reuses this same handler through thumbnailHandler and sets loading again.
            this.owner.startThumbnailLoad(this.owner.fileUrl);
        }

        super.handleMessage(msg);
    }
}
