/*
 * Toggles a row's tick on tap, passes the item to DlnaServerManager.updateItem and redraws.
 * getView re-ticks any item the manager still contains.
 */
package com.talletia.fullshare.dms.logic;

import android.view.View;

class FileItemClickListener implements View.OnClickListener {
	final FileListAdapter adapter;
	private final FileItem item;

	FileItemClickListener(FileListAdapter a, FileItem item) {
		this.adapter = a;
		this.item = item;
	}

	public void onClick(View v) {

		item.checked = !item.checked;

		DlnaServerManager.getInstance().updateItem(item);

		this.adapter.notifyDataSetChanged();
	}
}
