/*
 * Drives MediaList's views from browse results. Message 261 marks loading and, unless
 * pendingAction is set, swaps the list for a progress view. Messages 262 and 264 clear loading and
 * then either merge a pending result through applyListResult or rebind the adapter. Messages 263
 * and 279 clear loading and show the server info or the list.
 */
package com.talletia.fullshare.dmc.ui;

import android.os.Handler;
import android.os.Message;

import com.talletia.fullshare.common.mediainfo.ContainerInfo2;

class MediaListMessageHandler extends Handler {

	final MediaList list;
	
	MediaListMessageHandler(MediaList ml) {
		list = ml;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 10://加载缩略图
			list.loadVisibleThumbnails();
			break;
		case 261://加载框
			list.isLoading = true;
			// pendingAction is set by MediaListLoadListener, so on a load-more the current list
			// stays on screen.
			if(!list.pendingAction) {
				list.hideList();
				list.showProgress();
				list.updateMenuVisibility();
			}
			break;
		case 262://加载完成
		{
			list.isLoading = false;
			
			ContainerInfo2 info = (ContainerInfo2)msg.obj;
			if(list.pendingAction) {
				list.applyListResult(info);
			}else {
				list.hideServerInfo();
				list.hideProgress();
				list.bindAdapter(info);
				list.showList();
				list.updateMenuVisibility();
			}
		}
			break;
		case 263://加载失败
			list.isLoading = false;
			
			list.hideList();
			list.hideProgress();
			list.showServerInfo();
			
			// After a failure, an empty ContainerInfo2 clears the adapter.
			list.bindAdapter(new ContainerInfo2());
			list.updateMenuVisibility();
			break;
		case 264:
		{
			ContainerInfo2 info = (ContainerInfo2)msg.obj;
			list.isLoading = false;
			if(list.pendingAction) {
				list.applyListResult(info);
			}else {
				list.showServerInfo();
				list.hideList();
				list.hideProgress();
				list.bindAdapter(info);
				list.updateMenuVisibility();
			}
		}
			break;
		case 279:
			list.isLoading = false;
			list.hideProgress();
			list.hideServerInfo();
			list.showList();
			list.updateMenuVisibility();
			break;
		}
		super.handleMessage(msg);
	}
	
	
}
