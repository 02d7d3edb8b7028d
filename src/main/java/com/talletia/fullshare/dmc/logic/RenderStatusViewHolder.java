/*
 * Caches the views of one renderer row so RenderStatusAdapter can rebind a recycled row. The
 * adapter fills every view field right after constructing it.
 */
package com.talletia.fullshare.dmc.logic;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a renderer list row.
 */
public class RenderStatusViewHolder
{
    /**
     * Package-private, and resized by the adapter to the scaled row height.
     */
    FrameLayout container;

    public ImageView icon;

    public ImageView status;

    public TextView name;

    /**
     * Set once, to the adapter that created this holder.
     */
    final RenderStatusAdapter adapter;

    /**
     * Constructor.
     * @param adapter the owning adapter
     */
    public RenderStatusViewHolder(RenderStatusAdapter adapter)
    {
        this.adapter = adapter;
    }

}
