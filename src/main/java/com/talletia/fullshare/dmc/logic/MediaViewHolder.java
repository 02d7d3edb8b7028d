/*
 * Caches the views of one media row, so MediaAdapter can rebind a recycled row without calling
 * findViewById again.
 */
package com.talletia.fullshare.dmc.logic;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class MediaViewHolder {
	FrameLayout container;
	ImageView icon;
	TextView name;
	public ImageView mark;

    final MediaAdapter adapter;

    public MediaViewHolder(MediaAdapter mediaadapter) {
        adapter = mediaadapter;
    }
}
