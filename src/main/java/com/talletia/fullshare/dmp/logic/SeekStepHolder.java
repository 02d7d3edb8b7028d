package com.talletia.fullshare.dmp.logic;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Per-row view references, cached in the row's tag by SeekStepAdapter.
 */
class SeekStepHolder
{
    final SeekStepAdapter adapter;

    ImageView radioButton;

    TextView label;

    RelativeLayout container;

    SeekStepHolder(SeekStepAdapter adapter)
    {
        this.adapter= adapter;
    }
}
