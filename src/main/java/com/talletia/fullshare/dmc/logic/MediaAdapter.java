/*
 * Feeds a ListView with the browse results held by the DlnaManager singleton, drawing each entry
 * as a folder row or a media row. Count and items are read from DlnaManager at call time, so the
 * list follows its state whenever the adapter is redrawn. Rows are recycled through a
 * MediaViewHolder kept in the view's tag. Selection marks come from MediaList's static
 * inActionMode and selectedItems, and getView writes the result back into each drawn item's
 * selected flag.
 */
package com.talletia.fullshare.dmc.logic;

import android.content.Context;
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
import com.talletia.fullshare.common.mediainfo.ObjectInfo;
import com.talletia.fullshare.common.log.MediaTypeUtil;
import com.talletia.fullshare.dmc.ui.MediaList;

public class MediaAdapter extends BaseAdapter {
	Context context;
	/**
	 * Points to the holder of the row bound most recently; every getView call reassigns it.
	 */
	public MediaViewHolder holder; 
	Handler handler;
	
	public MediaAdapter(Context context, Handler handler)
	{
		super();
		
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		return DlnaManager.getInstance().getTotalCount();
	}

	@Override
	public Object getItem(int position) {
		return DlnaManager.getInstance().getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ObjectInfo info = DlnaManager.getInstance().getItemAt(position);
		if(convertView == null)
		{
			// New rows get full width and a height of 60 scaled units, so 120 pixels at
			// scaleFactor 2, and the mark starts hidden.
			holder = new MediaViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.item_info, parent, false);
			
			holder.container = (FrameLayout) convertView.findViewById(R.id.iteminfo);
			ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
			if (null != layoutParams)
			{
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = (int) (60 * AppConfig.scaleFactor);
				holder.container.setLayoutParams(layoutParams);
			}
			
			ImageView item_info_icon = (ImageView) convertView.findViewById(R.id.item_info_icon);
			TextView item_info_name = (TextView) convertView.findViewById(R.id.item_info_name);
			ImageView button_mark_unmark = (ImageView) convertView.findViewById(R.id.button_mark_unmark);
			button_mark_unmark.setVisibility(View.GONE);

			holder.icon = item_info_icon;
			holder.name = item_info_name;
			holder.mark = button_mark_unmark;
			convertView.setTag(holder);
	
		}
		else
		{
			holder = (MediaViewHolder) convertView.getTag();
		}
		
		// A null entry only clears the name; the icon, mark and background keep whatever the
		// recycled row showed before.
		if(null == info)
		{
			holder.name.setText("");
		}
		else
		{
			holder.name.setText(info.name);
			
			// kind 1 gets the folder icon and never shows a mark. Every other kind is cast to
			// ItemInfo.
			if(info.kind == 1) {
				holder.mark.setVisibility(View.GONE);
				holder.container.setBackgroundResource(R.drawable.list_item_bg_selector);
				holder.icon.setImageResource(R.drawable.icon_list_folder);
			} else {
				// The values 1, 2 and 3 pick the music, video and image icons; any other value
				// uses the default icon.
				int type = MediaTypeUtil.getMediaType(info.itemClass);
			    
                ItemInfo item = (ItemInfo)info;
                int defaultIcon;
                switch(type){
                case 1:
                    defaultIcon = R.drawable.icon_list_music;
                    break;
                case 2:
                    defaultIcon = R.drawable.icon_list_video;
                    break;
                case 3:
                    defaultIcon = R.drawable.icon_list_image;
                    break;
                default:
                    defaultIcon = R.drawable.icon_list_default;
                    break;
                }
                
				// A loaded thumbnail replaces the type icon.
				if(null==item.thumbnail) {
				    holder.icon.setImageResource(defaultIcon);
				} else {
					holder.icon.setImageBitmap(item.thumbnail);
				}
				
				// In action mode, selection is keyed by list position, so a row is marked when
				// selectedItems holds its position. Outside action mode, each drawn item's
				// selected flag is reset to false. Items that are not drawn keep their old flag.
				if(MediaList.inActionMode) {
				    
				    if(MediaList.selectedItems != null && MediaList.selectedItems.containsKey(position)) {
				        holder.mark.setImageResource(R.drawable.btn_mark_on);
				        holder.container.setBackgroundColor(context.getResources().getColor(R.color.listitembg));
				        item.selected = true;
				    } else {
				        holder.mark.setImageResource(R.drawable.btn_mark_off);
				        holder.container.setBackgroundResource(R.drawable.list_item_bg_selector);	
				        item.selected = false;
				    }
				    
				    holder.mark.setVisibility(View.VISIBLE);
				    
    			} else {
    			    holder.mark.setVisibility(View.GONE);				    
			        holder.container.setBackgroundResource(R.drawable.list_item_bg_selector);
			        item.selected = false;
    			}
			}			
		}


		return convertView;
	}

}
