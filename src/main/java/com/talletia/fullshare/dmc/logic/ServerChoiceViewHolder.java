/*
 * Caches one server row's root, name and icon views for ServerChoiceAdapter, which fills them in
 * after creating the holder.
 */
package com.talletia.fullshare.dmc.logic;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one server row, stored as the row's tag for reuse.
 */
public class ServerChoiceViewHolder {
    final ServerChoiceAdapter adapter;

    FrameLayout root;
    public TextView name;
    public ImageView icon;

    public ServerChoiceViewHolder(ServerChoiceAdapter adapter) {
        this.adapter = adapter;
    }

}
