/*
 * Routes device and playback-state messages to MediaControlActivity. Loss of the playing item's
 * server ends the session, renderer add or remove updates DlnaManager and the device list, and
 * message 345 forwards a state change with its udn.
 */
package com.talletia.fullshare.dmp.ui;

import android.os.Message;

import com.talletia.fullshare.handler.BaseHandler;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RendererInfo;

class MediaControlHandler extends BaseHandler {
	final MediaControlActivity mediaControlActivity;

	MediaControlHandler(MediaControlActivity mediaControlActivity) {
		this.mediaControlActivity = mediaControlActivity;
	}

	@Override
	protected void setup() {
		// The four ids registered here are the ones handleMessage switches on.
		addMessageId(329);
		addMessageId(354);
		addMessageId(353);
		addMessageId(345);
	}

	@Override
	public void handleMessage(Message msg) {		
		switch (msg.what) {
		case 329:
			DeviceInfo deviceInfo = (DeviceInfo)msg.obj;
			DlnaManager.getInstance().removeServerItem(deviceInfo);
			// Only the server of playItem ends the activity. sendCommand(2) is sent before finish.
			if(deviceInfo.udn.equals(mediaControlActivity.playItem.serverUdn)) {
				mediaControlActivity.sendCommand(2);
				mediaControlActivity.finish();
			}
			break;
		case 353:
			RendererInfo deviceItem= (RendererInfo)msg.obj;
			DlnaManager.getInstance().addRenderItem(deviceItem);
			
			mediaControlActivity.refreshDeviceList();
			break;
		case 354:			
			deviceItem = (RendererInfo)msg.obj;
			DlnaManager.getInstance().removeRenderItem(deviceItem);
			mediaControlActivity.refreshDeviceList();
			// Renderers are matched by udn against rUdn, which the render pickers fill from
			// currentRendererUdn.
			if(deviceItem.udn.equals(mediaControlActivity.rUdn)) {
				mediaControlActivity.finish();
			}			
			break;
		case 345:
			// A null obj returns early, so super.handleMessage is skipped for that message.
			if (msg.obj == null) {
				return;
			}
			String udn = msg.obj.toString();
			// arg1 carries the new state, and the udn is read from obj through toString.
			mediaControlActivity.handleStateChange(msg.arg1,udn);
		}	
		super.handleMessage(msg);
	}
}
