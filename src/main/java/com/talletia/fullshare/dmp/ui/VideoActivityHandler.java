/*
 * Keeps VideoActivity in step with DLNA device events. A lost server is removed and ends the
 * activity if it serves the current video, renderer add or remove updates DlnaManager and the
 * adapter, and message 342 finishes the activity.
 */
package com.talletia.fullshare.dmp.ui;

import android.os.Message;

import com.talletia.fullshare.handler.BaseHandler;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RendererInfo;

class VideoActivityHandler extends BaseHandler {
	final VideoActivity videoActivity;

	VideoActivityHandler(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	protected void setup() {
		addMessageId(329);
		addMessageId(354);
		addMessageId(353);
		addMessageId(342);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 329:
			// obj must be a DeviceInfo. It is removed from DlnaManager before the udn check.
			DeviceInfo deviceInfo = (DeviceInfo)msg.obj;
			DlnaManager.getInstance().removeServerItem(deviceInfo);			
			if(deviceInfo.udn.equals(videoActivity.currentItem.serverUdn)) {
				videoActivity.finish();
			}			
			break;
		case 342:
			videoActivity.finish();
			break;
		case 353:
			// Messages 353 and 354 must carry a RendererInfo in obj.
			RendererInfo deviceItem= (RendererInfo)msg.obj;
			DlnaManager.getInstance().addRenderItem(deviceItem);
			
			videoActivity.refreshAdapter();
			break;
		// Unlike MediaControlHandler, a removed renderer does not finish this activity.
		case 354:			
			deviceItem = (RendererInfo)msg.obj;
			DlnaManager.getInstance().removeRenderItem(deviceItem);
			
			videoActivity.refreshAdapter();
			break;
		}
		// super.handleMessage runs after every case.
		super.handleMessage(msg);
	}
}
