/*
 * Backs a list of DLNA renderers taken from DlnaManager, one row each, showing an icon, a name and
 * a playing indicator. getCount and getItem read DlnaManager on every call and keep no copy.
 * getView inflates R.layout.render, caches the row's views in a RenderStatusViewHolder stored as
 * the view tag, and then binds the current RendererInfo. Binding sets the highlight colour for
 * AppConfig.currentRendererUdn, a thumbnail or stock icon, and status visibility taken from
 * PlayState for the phone row or from the renderer's own state.
 */
package com.talletia.fullshare.dmc.logic;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.dmp.logic.PlayState;

/**
 * render adapter.
 */
public class RenderStatusAdapter
    extends BaseAdapter
{
    private Context context;

    /**
     * Scratch reference to the holder of the row currently being bound. It is not tied to any
     * particular row between calls.
     */
    private RenderStatusViewHolder holder;

    /**
     * Name colour for rows other than the current renderer. It is private with no setter, so it
     * stays black.
     */
    private int textColor = Color.BLACK;

    /**
     * Constructor for RenderStatusAdapter.
     * @param context Context
     */
    public RenderStatusAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Returns the count of the adapter.
     * @return the count of the adapter.
     */
    public int getCount()
    {
        // Read live, so the count always matches what DlnaManager holds when the list asks.
        return DlnaManager.getInstance().getRendererCount();
    }

    /**
     * Return the sub object.
     * @param position int
     * @return Object
     */
    public Object getItem(int position)
    {
        // Returns DlnaManager's renderer at this index. getView casts the result to RendererInfo.
        return DlnaManager.getInstance().getRenderer(position);
    }

    /**
     * Returns the item id.
     * @param position
     *  int
     * @return long
     */
    public long getItemId(int position)
    {
        // The id is just the position, so ids do not follow a renderer if the list order changes.
        return position;
    }

    /**
     * Render the view at the specified position in the data set.
     * @param position int
     * @param convertView View
     * @param parent ViewGroup
     * @return View
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        // The renderer is read as a RendererInfo. Its friendlyName gives the row label, and a null
        // udn marks the local phone row.
        RendererInfo item = (RendererInfo) getItem(position);

        if (view == null)
        {
            // The holder field is overwritten on every new row. The holder that belongs to a row
            // is always the one stored in that view's tag.
            holder = new RenderStatusViewHolder(this);

            // With attachToRoot false, the parent is used only for LayoutParams and the row is
            // returned to the list rather than added to it.
            view = LayoutInflater.from(context).inflate(R.layout.render, parent, false);

            holder.container = (FrameLayout) view.findViewById(R.id.renderlistinfo);
            ViewGroup.LayoutParams layout = holder.container.getLayoutParams();
            if (layout != null)
            {
                layout.width = ViewGroup.LayoutParams.FILL_PARENT;
                // The row height is 60 scaled by AppConfig.scaleFactor and truncated to int. For
                // example, a factor of 1.5 gives 90.
                layout.height = (int) (60 * AppConfig.scaleFactor);
                holder.container.setLayoutParams(layout);
            }

            ImageView icon = (ImageView) view.findViewById(R.id.r_icon);
            TextView name = (TextView) view.findViewById(R.id.r_name);
            ImageView status = (ImageView) view.findViewById(R.id.render_status);

            // The playing image is set once per new row. Later binds only toggle its visibility.
            status.setImageResource(R.drawable.ic_playing);

            holder.icon = icon;
            holder.name = name;
            holder.status = status;

            holder.name.setTextColor(textColor);
            view.setTag(holder);

            // These are defaults for a fresh row. The item branch below overwrites them when the
            // item is not null.
            holder.icon.setImageResource(R.drawable.ic_render);
            holder.name.setText(R.string.title_renderer_myphone);
            holder.status.setVisibility(View.GONE);
            view.setTag(holder);
        }
        else
        {
            // A recycled row takes its holder from the tag instead of looking its views up again.
            holder = (RenderStatusViewHolder) view.getTag();
        }

        // A null item only blanks the name. Icon, colour and status keep whatever the recycled row
        // last showed.
        if (item == null)
        {
            holder.name.setText("");
        }
        else
        {
            if (item.friendlyName == null)
            {
                holder.name.setText(R.string.title_renderer_myphone);
            }
            else
            {
                holder.name.setText(item.friendlyName);
            }

            // The renderer whose udn equals AppConfig.currentRendererUdn gets the highlight colour.
            if (TextUtils.equals(AppConfig.currentRendererUdn, item.udn))
            {
                // The highlight colour is looked up from resources on every bind.
                holder.name.setTextColor(context.getResources().getColor(R.color.lightword));
            }
            else
            {
                // This else branch resets the colour, so a recycled row that was highlighted does
                // not keep the highlight.
                holder.name.setTextColor(textColor);
            }

            // A thumbnail wins over both stock icons. Without one, a null udn picks the phone
            // icon.
            if (item.thumbnail == null)
            {
                if (item.udn == null)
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
                holder.icon.setImageBitmap(item.thumbnail);
            }

            // The phone row follows the PlayState source state, and every other row follows its
            // own state. Only state 1 shows the playing icon.
            if (item.udn == null)
            {
                if (PlayState.getInstance().getSourceState() == 1)
                {
                    holder.status.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.status.setVisibility(View.GONE);
                }
            }
            else
            {
                // A new RendererInfo starts with state 2, so its status icon stays hidden until
                // setState(1) is called.
                if (item.getState() == 1)
                {
                    holder.status.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.status.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }
}
