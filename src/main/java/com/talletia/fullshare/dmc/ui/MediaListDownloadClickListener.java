/*
 * Handles the confirm dialog's download button. It closes the dialog and then transfers the
 * selected items, or shows a refusal toast when no SD card is available.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmc.logic.DlnaManager;

class MediaListDownloadClickListener implements android.view.View.OnClickListener {

	final MediaList list;
	
	MediaListDownloadClickListener(MediaList ml) {
		list = ml;
	}

	@Override
	public void onClick(View view) {
		// A null dialog means the click was already handled, so a repeat click does nothing.
		if(list.confirmDialog == null) {
			return;
		}

		if(!AppConfig.sdCardAvailable) {
			MessageToast toast = new MessageToast(list.getApplicationContext(), R.string.not_download);
			toast.show();
			list.confirmDialog.dismiss();
			list.confirmDialog = null;
			return;
		}

		// On both paths the dialog is cleared before any transfer starts.
		list.confirmDialog.dismiss();
		list.confirmDialog = null;
		// Uploads to dmsServerUdn only when dmsServerState is 273 and that server is present. Otherwise
		// it downloads. currentUdn is set before uploadSelectedItems runs.
		if(AppConfig.dmsServerState == 273
				&& DlnaManager.getInstance().hasServer(AppConfig.dmsServerUdn)) {
			list.currentUdn = AppConfig.dmsServerUdn;
			list.uploadSelectedItems();
		}else{
			list.downloadSelectedItems();
		}

	}

}
