package com.talletia.fullshare.dmc.ui;

import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmc.logic.BrowseTask;
import com.talletia.fullshare.dmc.logic.TaskManager;

class MediaListSearchListener implements android.view.View.OnClickListener {

	final MediaList list;
	
	private final String keyword;
	private final String source;
	private final String sortOrder;
	
	MediaListSearchListener(MediaList ml, String k, String s, String so) {
		list = ml;
		keyword = k;
		source = s;
		sortOrder = so;
	}

	@Override
	public void onClick(View view) {
		if(list.searchDialog != null) {
			// This local shadows the keyword field. The field is passed as the task's second
			// argument and the input as the last.
			String keyword = list.searchDialog.getSearchText();
			// Null or blank input shows a toast and keeps the dialog open.
			if(keyword == null || (keyword != null && keyword.trim().length() == 0)) {
				MessageToast toast = new MessageToast(list, R.string.search_word);
				toast.show();
				return;
			}
			list.keyword = keyword;
			list.serverObjId = source;
			list.pendingAction = false;

			list.loadTask = new BrowseTask(list.handler, this.keyword, source, sortOrder, 0, 30, list.keyword);
			TaskManager.getInstance().submit(list.loadTask);

			list.searchDialog.dismiss();
		}
	}
}
