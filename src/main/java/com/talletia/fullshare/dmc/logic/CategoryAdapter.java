/*
 * Binds DlnaManager's media groups to list rows, one row per group. It asks the singleton for the
 * count and each group on every call, so the list follows its current state. getView inflates a
 * row once, sizes it and caches its views in a CategoryViewHolder stored as the view tag. Recycled
 * rows reuse that holder.
 */
package com.talletia.fullshare.dmc.logic;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.NamedInfo;

public class CategoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Points at the holder of the row bound most recently; getView overwrites it on each call.
     */
    public CategoryViewHolder holder;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return DlnaManager.getInstance().getGroupCount();
    }

    @Override
    public Object getItem(int position) {
        return DlnaManager.getInstance().getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int mPosition, View convertView, ViewGroup parent) {
        // A non-null group is later cast to MediaItemList, so every group DlnaManager returns must
        // be one.
        NamedInfo group = (NamedInfo) this.getItem(mPosition);
        if (convertView == null) {
            this.holder = new CategoryViewHolder(this);
            convertView = LayoutInflater.from(this.context).inflate(R.layout.render, parent, false);
            this.holder.root = (FrameLayout) convertView.findViewById(R.id.renderlistinfo);
            ViewGroup.LayoutParams rootLayoutParams = this.holder.root.getLayoutParams();
            if (rootLayoutParams != null) {
                rootLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Row height is a base of 60 scaled by AppConfig.scaleFactor and truncated to int:
                // a factor of 1.5 gives 90.
                rootLayoutParams.height = (int) (AppConfig.scaleFactor * 60.0f);
                this.holder.root.setLayoutParams(rootLayoutParams);
            }
            this.holder.icon = (ImageView) convertView.findViewById(R.id.r_icon);
            this.holder.name = (TextView) convertView.findViewById(R.id.r_name);
            this.holder.name.setTextColor(Color.BLACK);
            convertView.setTag(this.holder);
        } else {
            this.holder = (CategoryViewHolder) convertView.getTag();
        }
        // A null group clears the label but leaves the icon that the recycled row already showed.
        if (group == null) {
            this.holder.name.setText("");
        } else {
            this.holder.name.setText(group.name);
            int resId;
            // 1: audio, 2: video, 3: image
            switch (((MediaItemList) group).mediaType) {
                case 1:
                    resId = R.drawable.icon_list_music;
                    this.holder.name.setText(R.string.p_audio);
                    break;
                case 2:
                    resId = R.drawable.icon_list_video;
                    this.holder.name.setText(R.string.p_video);
                    break;
                case 3:
                    resId = R.drawable.icon_list_image;
                    this.holder.name.setText(R.string.p_image);
                    break;
                default:
                    resId = R.drawable.icon_list_folder;
                    break;
            }
            this.holder.icon.setImageResource(resId);
        }
        return convertView;
    }
}
