/*
 * Keeps DlnaManager's server and renderer lists in step with device messages while MediaList is
 * shown, refreshing its adapters after each change. setup passes the five message ids that
 * handleMessage acts on to addMessageId.
 */
package com.talletia.fullshare.dmc.ui;

import android.os.Message;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RendererInfo;
import com.talletia.fullshare.handler.BaseHandler;

class MediaListHandler extends BaseHandler {
	final MediaList list;
	
	MediaListHandler(MediaList list) {
		this.list = list;
	}
	
	@Override
	protected void setup() {
		addMessageId(258);
		addMessageId(328);
		addMessageId(329);
		addMessageId(353);
		addMessageId(354);
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 328://服务器上线
			DlnaManager.getInstance().addServerItem((DeviceInfo)msg.obj);
			list.refreshAdapters();
			break;
		case 329://服务器下线
		{
			DeviceInfo server = (DeviceInfo)msg.obj;
			DlnaManager.getInstance().removeServerItem(server);
			list.refreshAdapters();
			
			//当前服务器下线
			if(server.udn.equals(AppConfig.selectedServerUdn)) {
				// The play lists are cleared before the activity finishes.
				DlnaManager.getInstance().clearPlayLists();
				list.finish();
			}
		}
			break;
		case 353://添加渲染服务器
			DlnaManager.getInstance().addRenderItem((RendererInfo)msg.obj);
			list.refreshAdapters();
			break;
		case 354://移除渲染服务器
			DlnaManager.getInstance().removeRenderItem((RendererInfo)msg.obj);
			list.refreshAdapters();
			break;
		// Message 258 only refreshes the adapters and changes no list.
		case 258:
			list.refreshAdapters();
			break;
		}
		// The base class receives every message after the switch, including ids not listed here.
		super.handleMessage(msg);
	}
}
