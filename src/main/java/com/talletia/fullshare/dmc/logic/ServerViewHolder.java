/*
 * Caches one server row's root, name, address and icon views, so ServerAdapter can reuse them on
 * recycled rows.
 */
package com.talletia.fullshare.dmc.logic;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ServerViewHolder {
    final ServerAdapter adapter;

	FrameLayout root;
	TextView name;
	TextView address;
	ImageView icon;
	
    public ServerViewHolder(ServerAdapter adapter) {
    	this.adapter = adapter;
    }

}
