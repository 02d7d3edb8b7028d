/*
 * Binds FileItem rows to the local_file_item layout for the folder picker. Each row shows a folder
 * icon, the item's name and a tick mark drawn from item.checked. That flag is first forced on for
 * items DlnaServerManager already contains. Taps on the check area go through
 * FileItemClickListener, which toggles the flag and calls notifyDataSetChanged here.
 */
package com.talletia.fullshare.dms.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.fullshare.R;

import java.util.ArrayList;

/**
 * Adapter for showing the directory menu and choosing directory
 */

public class FileListAdapter extends BaseAdapter {
	/**
	 * LocalFileActivity replaces this list directly when the folder changes, so it can differ
	 * between calls; getCount still guards against null.
	 */
	public ArrayList items;
	protected LayoutInflater inflater;

	public FileListAdapter(Context context, ArrayList items) {
		if (items == null) {
			this.items = new ArrayList();
		} else {
			this.items = items;
		}

		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View localView = null;
		FileViewHolder holder = null;
		if (items.isEmpty()) {
			return localView;
		}
		FileItem item = (FileItem) items.get(position);
		if (convertView == null) {
			localView = this.inflater.inflate(R.layout.local_file_item, parent,
					false);
			holder = new FileViewHolder(this);
			holder.icon = ((ImageView) localView
					.findViewById(R.id.file_icon_image));
			holder.nameText = ((TextView) localView
					.findViewById(R.id.file_name_text));
			holder.checkImage = ((ImageView) localView
					.findViewById(R.id.check_image));
			holder.checkArea = ((RelativeLayout) localView
					.findViewById(R.id.check_layout_area));
			holder.icon.setImageResource(R.drawable.icon_list_folder);
			// The storage name is only a first label; it is overwritten with item.name below
			// whenever the item is not null.
			String sdcardName = ExternalStorage.getInstance()
					.getExternalStorageName();

			holder.nameText.setText(sdcardName);
			holder.checkImage.setImageResource(R.drawable.btn_mark_off);
			localView.setTag(holder);
		} else {
			localView = convertView;
			holder = (FileViewHolder) convertView.getTag();
		}

		if (item != null) {
			// This only ever sets the flag to true, so a folder the manager already holds appears
			// ticked even if its item was built unchecked.
			boolean isExist = DlnaServerManager.getInstance().containsItem(item);

			if (isExist) {
				item.checked = true;
			}
			holder.nameText.setText(item.name);
			// A new listener is attached on every bind, so a recycled row acts on the item it
			// currently shows.
			holder.checkArea.setOnClickListener(new FileItemClickListener(this,
					item));
			if (item.checked) {

				holder.checkImage.setImageResource(R.drawable.btn_mark_on);

			} else {

				holder.checkImage.setImageResource(R.drawable.btn_mark_off);

			}
		}
		return localView;

	}

}
