/*
 * Feeds DlnaManager's media servers into rows built from R.layout.render. Every getItem call also
 * marks the server matching AppConfig.selectedServerUdn as not enabled. isEnabled and getView both
 * go through getItem, so clickability and grey colouring follow the current selection. A
 * ServerChoiceViewHolder kept as each row's tag lets recycled rows skip the view lookup.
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
import com.talletia.fullshare.common.mediainfo.DeviceInfo;

/**
 * Lists DlnaManager's server devices as choices; rows of offline or disabled devices are greyed
 * and not clickable.
 */
public class ServerChoiceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the holder of the row being bound in getView. It is reassigned on every call.
     */
    private ServerChoiceViewHolder holder;
    /**
     * White by default; applied to the name of each available row when it is bound.
     */
    int textColor;

    public ServerChoiceAdapter(Context context) {
        this.textColor = Color.WHITE;
        this.context = context;
    }

    /**
     * Only rows bound after this call pick up the new colour. Rows already on screen keep their
     * old colour until they are rebound.
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    @Override
    public boolean isEnabled(int iPosition) {
        // getItem recomputes enabled first, so this check sees the current value.
        DeviceInfo deviceInfo = (DeviceInfo) this.getItem(iPosition);
        if (!deviceInfo.online || !deviceInfo.enabled) {
            return false;
        }
        // Online and enabled rows fall back to BaseAdapter's default, which is true.
        return super.isEnabled(iPosition);
    }

    @Override
    public int getCount() {
        // Read live from DlnaManager on each call.
        return DlnaManager.getInstance().getServerCount();
    }

    @Override
    public Object getItem(int iPosition) {
        // The device is dereferenced at once, so getServer must not return null here. enabled is
        // rewritten on every call: false when udn equals AppConfig.selectedServerUdn, or when udn is null
        // and AppConfig.dmsServerUdn equals AppConfig.selectedServerUdn.
        DeviceInfo deviceInfo = DlnaManager.getInstance().getServer(iPosition);
        if (deviceInfo.udn == null) {
            // dmsServerUdn is dereferenced here, so it must be non-null whenever a device has a
            // null udn.
            if (AppConfig.dmsServerUdn.equals(AppConfig.selectedServerUdn)) {
                deviceInfo.enabled = false;
            } else {
                deviceInfo.enabled = true;
            }
        } else if (deviceInfo.udn.equals(AppConfig.selectedServerUdn)) {
            deviceInfo.enabled = false;
        } else {
            deviceInfo.enabled = true;
        }
        return deviceInfo;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    @Override
    public View getView(int mPosition, View convertView, ViewGroup parent) {
        DeviceInfo deviceInfo = (DeviceInfo) this.getItem(mPosition);
        if (convertView == null) {
            this.holder = new ServerChoiceViewHolder(this);
            // With attachToRoot false, the parent only supplies LayoutParams.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.render, parent, false);
            this.holder.root = (FrameLayout) convertView.findViewById(R.id.renderlistinfo);
            ViewGroup.LayoutParams rootLayoutParams = this.holder.root.getLayoutParams();
            if (rootLayoutParams != null) {
                rootLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // 60 is scaled and truncated to int. For example, a factor of 2.0 gives 120.
                rootLayoutParams.height = (int) (AppConfig.scaleFactor * 60.0f);
                this.holder.root.setLayoutParams(rootLayoutParams);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.r_icon);
            TextView name = (TextView) convertView.findViewById(R.id.r_name);
            this.holder.icon = icon;
            this.holder.name = name;
            // A fresh row starts with textColor, the default icon and no text. The binding below
            // overwrites these when a device is present.
            this.holder.name.setTextColor(this.textColor);
            this.holder.icon.setImageResource(R.drawable.default_server);
            this.holder.name.setText("");
            convertView.setTag(this.holder);
        } else {
            this.holder = (ServerChoiceViewHolder) convertView.getTag();
        }
        if (deviceInfo == null) {
            this.holder.name.setText("");
        } else {
            if (deviceInfo.friendlyName == null) {
                // A device with no friendly name shows the local phone label.
                this.holder.name.setText(R.string.title_renderer_myphone);
            } else {
                this.holder.name.setText(deviceInfo.friendlyName);
            }
            if (deviceInfo.icon == null) {
                // The icon is reset here so a recycled row does not keep the previous device's
                // bitmap.
                this.holder.icon.setImageResource(R.drawable.default_server);
            } else {
                this.holder.icon.setImageBitmap(deviceInfo.icon);
            }
            if (deviceInfo.online && deviceInfo.enabled) {
                this.holder.name.setTextColor(this.textColor);
                // The list takes clickability from isEnabled. This call only sets the enabled
                // state of the row's own root view.
                this.holder.root.setEnabled(true);
            } else {
                // Grey for devices that are offline or disabled.
                this.holder.name.setTextColor(Color.GRAY);
                this.holder.root.setEnabled(false);
            }
        }
        return convertView;
    }
}
