/*
 * Shows the play-list items of one media type from DlnaManager. It flags the item that is playing
 * and, in mark mode, which rows are selected. The type set through setPlayListType picks both the
 * DlnaManager list and the NewPlayList current-object id that applies. It starts at -1, which
 * matches none of the cases. selectionMode and markMode together decide whether a row shows its
 * mark button, and NewPlayList.selectedItems decides the button's state.
 */
package com.talletia.fullshare.dmc.logic;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.dmc.ui.NewPlayList;

public class PlayListAdapter extends BaseAdapter {
    private Context context;
    /**
     * 1, 2 or 3 for audio, video or image; stays -1 until setPlayListType is called.
     */
    private int playListType;
    /**
     * The mark button stays visible after getView only when this and markMode are both true and
     * the type is 1 to 3.
     */
    private boolean selectionMode;
    private boolean markMode;

    public Handler handler;

    public PlayListAdapter(Context context, Handler handler) {
        this.playListType = -1;
        this.selectionMode = false;
        this.markMode = false;
        this.context = context;
        this.handler = handler;
    }

    public int getPlayListType() {
        return playListType;
    }

    public void setPlayListType(int playListType) {
        this.playListType = playListType;
    }

    public void setMarkMode(boolean mode) {
        markMode = mode;
    }

    /**
     * Finds the row of the playing item by looking up its NewPlayList object id in DlnaManager's
     * list for this type. With no id for the type, or a type outside 1 to 3, it returns 0, the
     * first row.
     */
    public int getCurrentPosition() {
        int position = 0;
        String objectId = null;
        // 1: audio, 2: video, 3: image
        switch (playListType) {
            case 1:
                objectId = NewPlayList.musicObjId;
                break;
            case 2:
                objectId = NewPlayList.videoObjId;
                break;
            case 3:
                objectId = NewPlayList.imageObjId;
                break;
        }
        if (objectId != null)
            position = DlnaManager.getInstance().indexOfItem(DlnaManager.getInstance().getPlayListItems(playListType), objectId);
        return position;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public int getCount() {
        // Counted fresh from DlnaManager on each call, for the current type.
        return DlnaManager.getInstance().getGroupItemCount(playListType);
    }

    @Override
    public Object getItem(int iPosition) {
        return DlnaManager.getInstance().getPlayListItem(iPosition, playListType);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder of the row bound most recently; overwritten by each getView.
     */
    public PlayListViewHolder holder;

    @Override
    public View getView(int mPosition, View convertView, ViewGroup parent) {
        ItemInfo item = DlnaManager.getInstance().getPlayListItem(mPosition, playListType);
        if (convertView == null) {
            holder = new PlayListViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.item_info, parent, false);
            holder.root = (FrameLayout) convertView.findViewById(R.id.iteminfo);
            ViewGroup.LayoutParams rootLayoutParams = holder.root.getLayoutParams();
            if (rootLayoutParams != null) {
                rootLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Height is 60 scaled by AppConfig.scaleFactor and truncated to int: a factor of
                // 2.0 gives 120.
                rootLayoutParams.height = (int) (AppConfig.scaleFactor * 60.0f);
                holder.root.setLayoutParams(rootLayoutParams);
            }
            holder.icon = (ImageView) convertView.findViewById(R.id.item_info_icon);
            holder.name = (TextView) convertView.findViewById(R.id.item_info_name);
            holder.playingIndicator = (ImageView) convertView.findViewById(R.id.current_play_item);
            // Initial colour only; every non-null item bound below sets its own text colour.
            holder.name.setTextColor(Color.WHITE);
            holder.mark = (ImageView) convertView.findViewById(R.id.button_mark_unmark);
            convertView.setTag(holder);
        } else {
            holder = (PlayListViewHolder) convertView.getTag();
        }
        // A null item only clears the label; icon, indicator and mark keep whatever the recycled
        // row showed.
        if (item == null) {
            holder.name.setText("");
        } else {
            holder.name.setText(item.name);
            int icon;
            // First pass: picks the icon by type and sets a first mark visibility from
            // selectionMode. Unknown types always hide the mark.
            switch (playListType) {
                case 1:
                    icon = R.drawable.icon_list_music;
                    if (selectionMode)
                        holder.mark.setVisibility(View.VISIBLE);
                    else
                        holder.mark.setVisibility(View.GONE);
                    break;

                case 2:
                    icon = R.drawable.icon_list_video;
                    if (selectionMode)
                        holder.mark.setVisibility(View.VISIBLE);
                    else
                        holder.mark.setVisibility(View.GONE);
                    break;

                case 3:
                    icon = R.drawable.icon_list_image;
                    if (selectionMode)
                        holder.mark.setVisibility(View.VISIBLE);
                    else
                        holder.mark.setVisibility(View.GONE);
                    break;
                default:
                    icon = R.drawable.icon_list_default;
                    holder.mark.setVisibility(View.GONE);
                    break;
            }
            holder.icon.setImageResource(icon);
            // Second pass: the row whose objectId equals the playing id for its type gets the
            // indicator and the lightword colour, and other rows get black text. objectId has
            // equals called on it, so items must carry one. For unknown types the indicator's
            // visibility is left as it was.
            switch (playListType) {
                case 1:
                    if (item.objectId.equals(NewPlayList.musicObjId)) {
                        holder.playingIndicator.setVisibility(View.VISIBLE);
                        holder.name.setTextColor(context.getResources().getColor(R.color.lightword));
                    } else {
                        holder.playingIndicator.setVisibility(View.GONE);
                        holder.name.setTextColor(Color.BLACK);
                    }
                    break;
                case 2:
                    if (item.objectId.equals(NewPlayList.videoObjId)) {
                        holder.playingIndicator.setVisibility(View.VISIBLE);
                        holder.name.setTextColor(context.getResources().getColor(R.color.lightword));
                    } else {
                        holder.playingIndicator.setVisibility(View.GONE);
                        holder.name.setTextColor(Color.BLACK);
                    }
                    break;
                case 3:
                    if (item.objectId.equals(NewPlayList.imageObjId)) {
                        holder.playingIndicator.setVisibility(View.VISIBLE);
                        holder.name.setTextColor(context.getResources().getColor(R.color.lightword));
                    } else {
                        holder.playingIndicator.setVisibility(View.GONE);
                        holder.name.setTextColor(Color.BLACK);
                    }
                    break;
                default:
                    holder.name.setTextColor(Color.BLACK);
                    break;
            }
            // Runs after the type switch and overrides it: with markMode off, the mark is hidden
            // even in selection mode. For example, selectionMode true, markMode false and type 2
            // give a hidden mark.
            if (markMode) {
                // selectedItems is keyed by row position, not object id; a null map counts as
                // nothing selected.
                if (NewPlayList.selectedItems != null && NewPlayList.selectedItems.containsKey(mPosition)) {
                    holder.mark.setImageResource(R.drawable.btn_mark_on);
                    holder.root.setBackgroundColor(context.getResources().getColor(R.color.listitembg));
                } else {
                    holder.mark.setImageResource(R.drawable.btn_mark_off);
                    holder.root.setBackgroundResource(R.drawable.list_item_bg_selector);
                }
            } else {
                holder.mark.setVisibility(View.GONE);
                holder.root.setBackgroundResource(R.drawable.list_item_bg_selector);
            }
        }
        return convertView;
    }
}
