/*
 * Handles a renderer's thumbnail result on the handler's thread. Any message clears the owner's
 * loading flag. Only message 257 stores its Bitmap on the owner and sends DlnaManager event 258.
 */
package com.talletia.fullshare.dmc.logic;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ThumbnailHandler extends Handler {
    final RendererInfo owner;

    ThumbnailHandler(RendererInfo owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        this.owner.loading = false;
        if (message.what == 257) {
            this.owner.thumbnail = (Bitmap) message.obj;
            DlnaManager.getInstance().sendEvent(258, 0, 0, null);
        }
        super.handleMessage(message);
    }
}
