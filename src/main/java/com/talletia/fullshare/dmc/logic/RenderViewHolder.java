/*
 * Holds one row's title, icon, status and container views alongside the RenderAdapter given at
 * construction, which cannot be replaced afterward.
 */
package com.talletia.fullshare.dmc.logic;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class RenderViewHolder
{
    // 标题
    public TextView title;
    
    // 图标
    public ImageView icon;
    
    public ImageView status;
    
    FrameLayout container;
    
    final RenderAdapter adapter;
    
    public RenderViewHolder(RenderAdapter render)
    {
        adapter = render;
    }
}
