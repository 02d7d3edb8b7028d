package com.talletia.fullshare.dmc.logic;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a renderer list row.
 */
public class RenderViewHolder
{
    FrameLayout container;

    public ImageView icon;

    public ImageView status;

    public TextView name;

    /**
     * Set once, to the adapter that created this holder.
     */
    final RenderAdapter2 adapter;

    /**
     * Constructor.
     * @param adapter the owning adapter
     */
    public RenderViewHolder(RenderAdapter2 adapter)
    {
        this.adapter = adapter;
    }

}
