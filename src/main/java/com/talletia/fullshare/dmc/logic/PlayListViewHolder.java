/*
 * Caches one play-list row's root, label, icon, playing indicator and mark button for
 * PlayListAdapter to rebind on recycling.
 */
package com.talletia.fullshare.dmc.logic;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class PlayListViewHolder {
    final PlayListAdapter adapter;

    FrameLayout root;
    TextView name;
    ImageView icon;
    ImageView playingIndicator;
    ImageView mark;

    public PlayListViewHolder(PlayListAdapter adapter) {
        this.adapter = adapter;
    }

}
