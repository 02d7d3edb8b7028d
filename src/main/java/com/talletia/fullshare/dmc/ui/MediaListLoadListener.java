/*
 * Load-more click handler: it marks an action as pending, shows the footer spinner and requests
 * the next page.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

class MediaListLoadListener implements android.view.View.OnClickListener {

	final MediaList list;
	
	MediaListLoadListener(MediaList ml) {
		list = ml;
	}

	@Override
	public void onClick(View view) {
		list.pendingAction = true;
		list.showFooterLoading();
		list.loadNextPage();
	}

}
