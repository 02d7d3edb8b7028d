/*
 * Handles a pick in MediaList's server dialog. It records the picked server's udn in
 * MediaList.currentUdn, then warns, does nothing, or opens the upload dialog and releases the
 * server list.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;
import android.widget.AdapterView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmc.logic.DlnaManager;

class MediaListServerItemClickListener implements AdapterView.OnItemClickListener {

	final MediaList list;
	
	MediaListServerItemClickListener(MediaList ml) {
		list = ml;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		DeviceInfo deviceItem = DlnaManager.getInstance().getServer(position);
		// currentUdn is written before the checks, so it holds the picked udn, or null, even when
		// no upload follows.
		list.currentUdn = deviceItem.udn;
		
		// A device with no udn cannot be chosen. The device matching AppConfig.selectedServerUdn is
		// ignored.
		if(list.currentUdn == null){
			MessageToast toast = new MessageToast(list, R.string.choose_other);
			toast.show();
			
		}else if(!list.currentUdn.equals(AppConfig.selectedServerUdn)){
			// The upload dialog opens before the server list is dismissed. serverListAdapter is
			// then dropped, so the next server dialog builds a new adapter.
			list.showUploadDialog();
			
			if(list.listDialog != null){
				list.listDialog.dismiss();
				list.listDialog = null;
				list.serverListAdapter = null;
			}
		}
	}
}
