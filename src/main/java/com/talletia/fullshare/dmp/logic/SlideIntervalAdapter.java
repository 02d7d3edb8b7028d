/*
 * Backs a single-choice list of slide intervals: getCount and getItem expose the three labels, and
 * getView inflates or reuses a row, sizes it for the screen and sets the radio image. The checked
 * row is worked out from PlayState's singleton on every getView, so a changed interval shows only
 * after notifyDataSetChanged redraws the rows.
 */
package com.talletia.fullshare.dmp.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;

/**
 * Rows for the slide interval choices. The row matching PlayState's slide interval shows the radio
 * button on.
 */
public class SlideIntervalAdapter extends BaseAdapter
{
    /**
     * Labels map by index to 5000, 10000 and 15000 ms in getView's switch. Reordering them
     * requires changing that switch too.
     */
    private String [] steps = new String[]{"5s", "10s", "15s"};

    /**
     * Reassigned on every getView call. Each row's own holder lives in its tag.
     */
    private SlideIntervalHolder holder;

    private Context context;

    /**
     * The context is used only to get a LayoutInflater in getView.
     */
    public SlideIntervalAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return steps.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the label text; a position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return steps[position];
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so the ids are 0, 1 and 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A null convertView means a new row: the holder is created, the views are looked up once
        // and the holder is stored in the tag for reuse.
        if (convertView == null)
        {
            holder = new SlideIntervalHolder(this);

            convertView = LayoutInflater.from(this.context).inflate(R.layout.singlechoice_dialog,
                    parent, false);

            holder.container = (RelativeLayout)convertView.findViewById(R.id.play_image);
            ViewGroup.LayoutParams lp = holder.container.getLayoutParams();

            // Without layout params, the row keeps the size set in its XML.
            if (lp != null)
            {
                lp.width=ViewGroup.LayoutParams.FILL_PARENT;
                // Row height scales from 60. For example, a scaleFactor of 1.5 gives 90 px.
                lp.height= (int)(60.0F * AppConfig.scaleFactor);
                holder.container.setLayoutParams(lp);
            }

            holder.radioButton = (ImageView)convertView.findViewById(R.id.image_play);
            holder.label = (TextView)convertView.findViewById(R.id.image_play_text);
            convertView.setTag(holder);
        }
        else
        {
            holder = (SlideIntervalHolder)convertView.getTag();
        }

        holder.label.setText(steps[position]);

        // Reset to off first, because a recycled row may still show the check from its previous
        // position.
        holder.radioButton.setImageResource(R.drawable.btn_radio_off);
        // Only the exact values 5000, 10000 and 15000 check a row; for example, an interval of
        // 10000 turns on position 1 only.
        switch (PlayState.getInstance().getSlideInterval())
        {
            case 5000:
                if (position == 0)
                    holder.radioButton.setImageResource(R.drawable.btn_radio_on);
                break;
            case 10000:
                if (position == 1)
                    holder.radioButton.setImageResource(R.drawable.btn_radio_on);
                break;
            case 15000:
                if (position == 2)
                    holder.radioButton.setImageResource(R.drawable.btn_radio_on);
                break;
            // Any other interval leaves every row off.
            default:

                break;
        }

        return convertView;
    }
}
