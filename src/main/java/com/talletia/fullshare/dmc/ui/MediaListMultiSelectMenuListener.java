/*
 * Popup-menu handler for MediaList that switches the list into multi-select action mode, whichever
 * entry was chosen.
 */
package com.talletia.fullshare.dmc.ui;

import com.talletia.fullshare.common.ui.PopupMenuListener;

class MediaListMultiSelectMenuListener implements PopupMenuListener {

	final MediaList list;

	MediaListMultiSelectMenuListener(MediaList ml) {
		list = ml;
	}

	/**
	 * Any menu position enters action mode, then refreshes the title, buttons and select-all icon.
	 */
	@Override
	public void onItemSelected(int position) {
		list.enterActionMode();
		list.updateActionModeTitle();
		list.updateActionModeButtons();
		list.updateSelectAllIcon();
	}
}
