/*
 * Closes MediaList's search dialog if one exists. Unlike the confirm dialog, the reference is
 * kept.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

class MediaListDismissSearchListener implements android.view.View.OnClickListener {

	final MediaList list;
	
	MediaListDismissSearchListener(MediaList ml) {
		list = ml;
	}

	@Override
	public void onClick(View view) {
		if(list.searchDialog != null) {
			list.searchDialog.dismiss();
		}
	}
}
