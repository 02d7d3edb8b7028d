/*
 * Feeds DlnaManager's server devices into a list, reading the count and each device from the
 * singleton on every call. getView inflates each row once and gives it a height of 60 scaled by
 * AppConfig.scaleFactor. It caches the row's views in a ServerViewHolder kept as the view tag, and
 * recycled rows are rebound from that holder.
 */
package com.talletia.fullshare.dmc.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;

/**
 * Lists DlnaManager's server devices with name, location and icon; unlike ServerChoiceAdapter, every
 * row stays clickable.
 */
public class ServerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holder of the row bound most recently; getView overwrites it.
     */
    public ServerViewHolder holder;

    public ServerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return DlnaManager.getInstance().getServerCount();
    }

    @Override
    public Object getItem(int position) {
        return DlnaManager.getInstance().getServer(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int mPosition, View convertView, ViewGroup parent) {
        // getItem results are cast to DeviceInfo, so DlnaManager's server entries must be
        // DeviceInfo or null.
        DeviceInfo deviceInfo = (DeviceInfo) this.getItem(mPosition);
        if (convertView == null) {
            this.holder = new ServerViewHolder(this);
            convertView = LayoutInflater.from(this.context).inflate(R.layout.server_listitem, parent, false);
            this.holder.root = (FrameLayout) convertView.findViewById(R.id.serverlistinfo);
            ViewGroup.LayoutParams rootLayoutParams = this.holder.root.getLayoutParams();
            if (rootLayoutParams != null) {
                rootLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // A scaleFactor of 1.5 gives a 90-pixel row; any fraction is truncated.
                rootLayoutParams.height = (int) (AppConfig.scaleFactor * 60.0f);
                this.holder.root.setLayoutParams(rootLayoutParams);
            }
            this.holder.icon = (ImageView) convertView.findViewById(R.id.server_info_icon);
            this.holder.name = (TextView) convertView.findViewById(R.id.server_info_name);
            this.holder.address = (TextView) convertView.findViewById(R.id.server_info_addr);
            convertView.setTag(this.holder);
        } else {
            this.holder = (ServerViewHolder) convertView.getTag();
        }
        // A null device clears both texts but keeps the icon from the recycled row.
        if (deviceInfo == null) {
            this.holder.name.setText("");
            this.holder.address.setText("");
        } else {
            this.holder.name.setText(deviceInfo.friendlyName);
            this.holder.address.setText(deviceInfo.location);
            // Devices without a bitmap get the bundled default_server image, so a recycled row
            // never keeps another server's icon.
            if (deviceInfo.icon == null) {
                this.holder.icon.setImageResource(R.drawable.default_server);
            } else {
                this.holder.icon.setImageBitmap(deviceInfo.icon);
            }
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int iPosition) {
        return true;
    }
}
