/*
 * Groups the three views of one slide interval row; they are filled once when the row is inflated
 * and reused on every later getView for that row.
 */
package com.talletia.fullshare.dmp.logic;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Per-row view references, cached in the row's tag by SlideIntervalAdapter.
 */
class SlideIntervalHolder
{
    final SlideIntervalAdapter adapter;

    ImageView radioButton;

    TextView label;

    RelativeLayout container;

    SlideIntervalHolder(SlideIntervalAdapter adapter)
    {
        this.adapter= adapter;
    }
}
