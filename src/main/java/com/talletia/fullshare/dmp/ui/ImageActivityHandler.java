/*
 * Reacts to device and renderer events for an ImageActivity. setup registers four message ids with
 * BaseHandler. handleMessage updates the shared DlnaManager lists and then either calls
 * refreshDmcList or finishes the activity. Message 329 removes a server and closes the activity
 * only when that server's udn matches the displayed item's serverUdn; 353 and 354 add or remove a
 * renderer; 343 finishes unconditionally. Every message, including unlisted ones, is then passed
 * on to BaseHandler.handleMessage.
 */
package com.talletia.fullshare.dmp.ui;

import android.os.Message;

import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RendererInfo;
import com.talletia.fullshare.handler.BaseHandler;

class ImageActivityHandler extends BaseHandler {
    final ImageActivity activity;
    
    ImageActivityHandler(ImageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected void setup() {
        addMessageId(329);
        addMessageId(354);
        addMessageId(353);
        addMessageId(343);
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 329:
                DeviceInfo offlineDev = (DeviceInfo) msg.obj;
                DlnaManager.getInstance().removeServerItem(offlineDev);
                if (offlineDev.udn.equals(activity.currentItem.serverUdn)) {
                    activity.finish();
                }
                break;
            
            case 353:
                RendererInfo loaderStart = (RendererInfo) msg.obj;
                DlnaManager.getInstance().addRenderItem(loaderStart);
                activity.refreshDmcList();
                break;
            
            case 354:
                RendererInfo loaderExit = (RendererInfo) msg.obj;
                DlnaManager.getInstance().removeRenderItem(loaderExit);
                activity.refreshDmcList();
                break;
            
            case 343:
                activity.finish();
                break;
            
            default:
                break;
        }
        
        super.handleMessage(msg);
    }
}
