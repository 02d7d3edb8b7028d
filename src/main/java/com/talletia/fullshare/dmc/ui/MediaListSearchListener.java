/*
 * Starts a search from MediaList's search dialog. A non-blank keyword is stored on the list along
 * with the target object id, and a BrowseTask built with list.handler is submitted to TaskManager.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmc.logic.BrowseTask;
import com.talletia.fullshare.dmc.logic.TaskManager;

class MediaListSearchListener implements android.view.View.OnClickListener {

	final MediaList list;
	
	private final String udn;
	private final String objectId;
	private final String name;
	
	MediaListSearchListener(MediaList ml, String u, String o, String n) {
		list = ml;
		udn = u;
		objectId = o;
		name = n;
	}

	@Override
	public void onClick(View view) {
		if(list.searchDialog != null) {
			// The input is passed as the task's last argument.
			String keyword = list.searchDialog.getSearchText();
			// Null, empty or all-space input shows a toast and leaves the dialog open.
			if(keyword == null || (keyword != null && keyword.trim().length() == 0)) {
				MessageToast toast = new MessageToast(list, R.string.search_word);
				toast.show();
				return;
			}
			list.keyword = keyword;
			list.serverObjId = objectId;
			// A false pendingAction selects MediaListMessageHandler's rebind path instead of
			// applyListResult.
			list.pendingAction = false;

			list.loadTask = new BrowseTask(list.handler, udn, objectId, name, 0, 30, list.keyword);
			TaskManager.getInstance().submit(list.loadTask);

			// The dialog closes only after the task has been submitted.
			list.searchDialog.dismiss();
		}
	}
}
