package com.talletia.fullshare.dmc.logic;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one renderer row, stored as the row's tag for reuse.
 */
public class RendererViewHolder {
    final RendererAdapter adapter;

    FrameLayout root;
    public TextView name;
    public ImageView icon;

    public RendererViewHolder(RendererAdapter adapter) {
        this.adapter = adapter;
    }

}
