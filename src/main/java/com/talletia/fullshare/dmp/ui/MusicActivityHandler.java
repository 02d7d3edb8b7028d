/*
 * Relays device and renderer events to a MusicActivity. setup registers four message ids with
 * BaseHandler, and handleMessage keeps DlnaManager's server and renderer lists current before
 * acting on the screen. A lost server closes the activity only when it hosts the track that
 * PlayState reports as current. Renderer arrivals and departures call notifyRenderChanged, and
 * message 341 runs sendCommand(2) and closes. All messages still reach BaseHandler.handleMessage
 * at the end.
 */
package com.talletia.fullshare.dmp.ui;

import android.os.Message;

import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RendererInfo;
import com.talletia.fullshare.dmp.logic.CurrPlayItem;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.handler.BaseHandler;

class MusicActivityHandler extends BaseHandler {
    final MusicActivity activity;
    
    MusicActivityHandler(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void setup() {
        addMessageId(329);
        addMessageId(354);
        addMessageId(353);
        addMessageId(341);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            //设备掉线
            case 329:
                DeviceInfo offlineDev = (DeviceInfo) msg.obj;
                DlnaManager.getInstance().removeServerItem(offlineDev);
                CurrPlayItem currItem = PlayState.getInstance().getCurrPlayItem();
                // A null device or no current item skips the udn comparison, and the activity
                // stays open; removeServerItem has already been called with the message object
                // either way.
                if (null != currItem && null != offlineDev) {
                    if (offlineDev.udn.equals(currItem.serverUdn)) {
                        activity.finish();
                    }
                }
                break;
                
                //渲染器上线
            case 353:
                RendererInfo loaderStart = (RendererInfo) msg.obj;
                DlnaManager.getInstance().addRenderItem(loaderStart);
                activity.notifyRenderChanged();
                break;
                
                //渲染器下线
            case 354:
                RendererInfo loaderExit = (RendererInfo) msg.obj;
                DlnaManager.getInstance().removeRenderItem(loaderExit);
                activity.notifyRenderChanged();
                break;
                
            case 341:
                // sendCommand(2) runs before finish so playback is reset while the activity still
                // exists.
                activity.sendCommand(2);
                activity.finish();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
