/*
 * Closes MediaList's confirm dialog and clears the reference, so a second click finds null and
 * returns early.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

class MediaListDismissDialogListener implements android.view.View.OnClickListener {

	final MediaList list;
	
	MediaListDismissDialogListener(MediaList ml) {
		list = ml;
	}

	@Override
	public void onClick(View view) {
		if(list.confirmDialog == null) {
			return;
		}
		list.confirmDialog.dismiss();
		list.confirmDialog = null;
	}

}
