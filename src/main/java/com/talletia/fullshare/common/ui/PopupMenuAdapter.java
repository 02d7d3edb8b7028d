/*
 * Exposes the owning PopupMenu's items list to its ListView. Count, items and text all read
 * menu.items when called, so the list shows whatever was added before it is drawn, and item ids
 * are the positions.
 */
package com.talletia.fullshare.common.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class PopupMenuAdapter extends BaseAdapter {
    final PopupMenu menu;

    PopupMenuAdapter(PopupMenu menu) {
        super();
        this.menu = menu;
    }

    @Override
    public int getCount() {
        return menu.items.size();
    }

    @Override
    public Object getItem(int position) {
        return menu.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so rows are never
        // recycled. Items must be CharSequence values, as the cast below requires.
        convertView = LayoutInflater.from(menu.context).inflate(
                com.talletia.fullshare.R.layout.custom_pomenu_item, null);
        TextView menuText = (TextView) convertView.findViewById(com.talletia.fullshare.R.id.textViews);
        menuText.setText((CharSequence) menu.items.get(position));
        return convertView;
    }
}
