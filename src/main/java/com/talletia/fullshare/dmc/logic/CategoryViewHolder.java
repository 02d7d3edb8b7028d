/*
 * Caches one category row's root, label and icon views, so CategoryAdapter can rebind recycled
 * rows without view lookups.
 */
package com.talletia.fullshare.dmc.logic;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class CategoryViewHolder {
    final CategoryAdapter adapter;

	FrameLayout root;
    TextView name;
    ImageView icon;
    
    public CategoryViewHolder(CategoryAdapter adapter) {
    	this.adapter = adapter;
    }
}
