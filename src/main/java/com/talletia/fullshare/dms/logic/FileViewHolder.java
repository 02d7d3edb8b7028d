package com.talletia.fullshare.dms.logic;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A simple wrapper class Object for mapping between underlying data (a menu)
 * and its GUI representations (fields)
 */
class FileViewHolder {
	/**
	 * Views of one row. They are stored as the row's tag, so a recycled row reuses them without
	 * another findViewById.
	 */
	ImageView icon;
	TextView nameText;
	ImageView checkImage;
	RelativeLayout checkArea;
	final FileListAdapter adapter;

	FileViewHolder(FileListAdapter a) {
		this.adapter = a;
	}
}
