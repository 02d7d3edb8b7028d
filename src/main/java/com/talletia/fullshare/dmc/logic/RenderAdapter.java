/*
 * Feeds a ListView with the renderer list held by the DlnaManager singleton, reading count and
 * entries at call time. Each row shows a name, an icon and a status indicator, and rows are
 * recycled through a RenderViewHolder kept in the view's tag. getView reads selectable on every
 * call, so set it before the list draws.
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

/**
 * Lists renderers from DlnaManager. When selectable, the entry whose udn equals
 * AppConfig.currentRendererUdn is marked, and a null udn matches a null currentRendererUdn.
 */
public class RenderAdapter extends BaseAdapter {
	private Context context;
	private RenderViewHolder holder;
	/**
	 * False by default. When true, the row of the current renderer is highlighted and its status
	 * indicator is shown.
	 */
	private boolean selectable;

	public RenderAdapter(Context context)
	{
	    this.selectable = false;
		this.context = context;
	}
	
	public void setSelectable(boolean isSelectable) {
	    selectable = isSelectable;
	}
	
	@Override
	public int getCount() {
		return DlnaManager.getInstance().getRendererCount();
	}


	@Override
	public Object getItem(int position) {
		return DlnaManager.getInstance().getRenderer(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Items are RendererInfo. A null item shows an empty name.
		RendererInfo renderer = (RendererInfo) getItem(position);
		if(convertView == null)
		{
			// New rows start with the default icon, the phone label and a hidden status. The
			// binding further down overwrites these for non-null entries.
			holder = new RenderViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.render, parent, false);
			
			holder.container = (FrameLayout) convertView.findViewById(R.id.renderlistinfo);
			ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
			if (null != layoutParams)
			{
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = (int) (60 * AppConfig.scaleFactor);
				holder.container.setLayoutParams(layoutParams);
			}
			
			ImageView r_icon = (ImageView) convertView.findViewById(R.id.r_icon);
			TextView r_name = (TextView) convertView.findViewById(R.id.r_name);
            ImageView render_status = (ImageView) convertView.findViewById(R.id.render_status);
            
            // The radio-on image is set only when the view is first inflated, for whichever entry
            // is current at that moment. Later rebinds change only whether the status is visible,
            // not its image.
            if (selectable && null != renderer) {
                if(null == renderer.udn) {
                    if (null == AppConfig.currentRendererUdn) {
                        render_status.setImageResource(R.drawable.btn_radio_on);
                    }
                }
                else if(renderer.udn.equals(AppConfig.currentRendererUdn))
                    render_status.setImageResource(R.drawable.btn_radio_on);
            }
            
			holder.icon = r_icon;
			holder.title = r_name;
			holder.status = render_status;

			holder.icon.setImageResource(R.drawable.ic_render);
			holder.title.setText(R.string.title_renderer_myphone);
			holder.status.setVisibility(View.GONE);
	
			convertView.setTag(holder);
		}
		else
		{
			holder = (RenderViewHolder) convertView.getTag();
		}
		
		// A null entry only clears the title; the icon, text color and status keep their earlier
		// state.
		if(null == renderer)
		{
			holder.title.setText("");
		} else {
			// The color goes back to black first, so a recycled row that was highlighted loses the
			// highlight unless it matches again.
			holder.title.setTextColor(Color.BLACK);
			// friendlyName is the name shown. Without it the row is labelled as this phone.
			if( null == renderer.friendlyName) {
				holder.title.setText(R.string.title_renderer_myphone);
			} else {
				holder.title.setText(renderer.friendlyName);
			}
			
			// The thumbnail wins when present, so the phone or renderer icon is only a fallback.
			if(null==renderer.thumbnail)
			{
			    // With no thumbnail, a null udn gets the phone icon and others get the renderer
			    // icon.
			    if(null==renderer.udn)
			    {
				holder.icon.setImageResource(R.drawable.ic_phone);
			    }
			    else
			    {
				holder.icon.setImageResource(R.drawable.ic_render);
			    }
			}
			else
			{
				holder.icon.setImageBitmap(renderer.thumbnail);
			}
			
			// A null udn matches only a null currentRendererUdn; otherwise equals decides. For
			// example, udn "a" with current "a" is highlighted, but udn null with current "a" is
			// not. A match gets the lightword color and a visible status.
			if (selectable)
			{
			    if(null==renderer.udn)
			    {
                    if(null == AppConfig.currentRendererUdn)
                    {
                        holder.title.setTextColor(context.getResources().getColor(R.color.lightword));
                        holder.status.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.status.setVisibility(View.GONE);
                    }
			    }
			    else if(renderer.udn.equals(AppConfig.currentRendererUdn))
                {
                    holder.title.setTextColor(context.getResources().getColor(R.color.lightword));
                    holder.status.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.status.setVisibility(View.GONE);
                }
			}
			else
			{
				holder.status.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}
