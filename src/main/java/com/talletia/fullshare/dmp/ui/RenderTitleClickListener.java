/*
 * Opens the renderer list dialog, titled with the render_title string, when the view it is set on
 * is clicked.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;

class RenderTitleClickListener implements View.OnClickListener {
    RenderTitleClickListener(MediaControlActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.showDmcDeviceList(activity.getString(R.string.render_title));
    }

    private final MediaControlActivity activity;
}
