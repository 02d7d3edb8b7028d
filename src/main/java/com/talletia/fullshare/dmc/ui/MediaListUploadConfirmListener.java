/*
 * Confirm-button handler for MediaList's upload confirmation dialog.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

class MediaListUploadConfirmListener implements android.view.View.OnClickListener {

	final MediaList list;
	
	MediaListUploadConfirmListener(MediaList ml) {
		list = ml;
	}

	/**
	 * Closes confirmDialog, then uploads the selected items. It is ignored when no dialog is open.
	 */
	@Override
	public void onClick(View view) {
		if(list.confirmDialog == null) {
			return;
		}
		list.confirmDialog.dismiss();
		// The dialog reference is cleared before uploading, so a repeated click returns at the
		// check above instead of uploading twice.
		list.confirmDialog = null;
		list.uploadSelectedItems();
	}
	
}
